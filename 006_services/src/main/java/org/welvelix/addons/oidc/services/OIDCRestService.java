/*
 * Exposes two REST endpoints under /oidc, for logged-in users, that drive a second-factor check
 * against an OpenID Connect server. The settings call must come first: it returns the client id,
 * the server and a redirect URI built from the request's own host, and it stores a fresh random
 * nonce in the session under "mfaNonce". The token call then compares the posted nonce with that
 * session value and removes it. Only on a match does it pass the token to OIDCService. A returned
 * expiration marks the session with "mfaValidated" and "mfaExpiration". Both endpoints look up
 * OIDCService through CommonsUtils on every request.
 */
package org.welvelix.addons.oidc.services;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.time.Instant;
import java.util.UUID;

import javax.annotation.security.RolesAllowed;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.welvelix.commons.utils.CommonsUtils;
import org.welvelix.services.log.ExoLogger;
import org.welvelix.services.log.Log;
import org.welvelix.services.rest.resource.ResourceContainer;
import org.welvelix.services.security.ConversationState;
import org.json.JSONException;
import org.json.JSONObject;

@Path("/oidc")
@Api(value = "/oidc", description = "Manages OIDC features")
public class OIDCRestService implements ResourceContainer {

  private static final Log LOG = ExoLogger.getLogger(OIDCRestService.class);

  /**
   * Returns the OIDC settings (client id, server and full redirect URI) and a new nonce for the
   * token request, kept in the session
   */
  @Path("/settings")
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  @RolesAllowed("users")
  @ApiOperation(value = "Get OIDC Settings", httpMethod = "GET", response = Response.class, produces = MediaType.APPLICATION_JSON)
  @ApiResponses(value = { @ApiResponse(code = 200, message = "Request fulfilled"),
      @ApiResponse(code = 401, message = "Unauthorized operation"),
      @ApiResponse(code = 500, message = "Internal server error") })
  public Response getOidcSettings(@Context HttpServletRequest request) {
    OIDCService oidcService = CommonsUtils.getService(OIDCService.class);

    JSONObject result = new JSONObject();
    try {
      result.put("clientId", oidcService.getClientId());
      result.put("oidcServer", oidcService.getOidcServer());
      result.put("redirectUri", getUrl(request) + oidcService.getRedirectUri());
      String nonce = UUID.randomUUID().toString();
      // Each call overwrites the previous session nonce, so only the nonce from the most recent
      // settings call can pass registerToken.
      request.getSession().setAttribute("mfaNonce", nonce);
      result.put("nonce", nonce);
      return Response.ok().entity(result.toString()).build();
    } catch (JSONException e) {
      // Only JSONObject.put can throw here, and the client then gets a bodiless 500.
      LOG.error("Unable to build response", e);
      return Response.serverError().build();
    }
  }

  /**
   * Validates the OIDC Token and stores the MFA validation and its expiration
   * in session. The nonce must be the one that the settings last gave this session, and serves once.
   */
  @Path("/token")
  @POST
  @Produces(MediaType.APPLICATION_JSON)
  @RolesAllowed("users")
  @ApiOperation(value = "Register OIDC Token", httpMethod = "POST", response = Response.class, produces = MediaType.APPLICATION_JSON)
  @ApiResponses(value = { @ApiResponse(code = 200, message = "Request fulfilled"),
      @ApiResponse(code = 401, message = "Unauthorized operation"),
      @ApiResponse(code = 400, message = "Invalid query input"),
      @ApiResponse(code = 500, message = "Internal server error"), })
  public Response registerToken(@ApiParam(value = "Token to register", required = true) @FormParam("token") String token,
                                @ApiParam(value = "Nonce to validate", required = true) @FormParam("nonce") String nonce,
                                @ApiParam(value = "Issuer to validate", required = true) @FormParam("issuer") String issuer,
                                @ApiParam(value = "ClientId to validate", required = true) @FormParam("clientId") String clientId,
                                @Context HttpServletRequest request) {
    HttpSession session = request.getSession();

    OIDCService oidcService = CommonsUtils.getService(OIDCService.class);
    // A null posted nonce, or a session without "mfaNonce" (getAttribute returns null and
    // String.equals(null) is false), both give false.
    boolean nonceIssued = nonce != null && nonce.equals(session.getAttribute("mfaNonce"));
    // The nonce is removed before validation, whatever the outcome, so each one is usable once and
    // a failed attempt needs a new settings call.
    session.removeAttribute("mfaNonce");
    // Validation is skipped entirely on a nonce mismatch. The subject is the user id of the
    // current ConversationState, so a token issued for another account fails.
    Instant expirationInstant = !nonceIssued ? null : oidcService.validateToken(ConversationState.getCurrent().getIdentity().getUserId(),
                                                          token,
                                                          nonce,
                                                          issuer,
                                                          clientId);
    // Any failure, whether a nonce mismatch or a rejected token, surfaces as the same bodiless
    // 500.
    if (expirationInstant != null) {
      session.setAttribute("mfaValidated", true);
      session.setAttribute("mfaExpiration", expirationInstant);
      return Response.ok().build();
    } else {
      return Response.serverError().build();
    }
  }

  /**
   * Ports 80 and 443 are dropped regardless of scheme. A null request gives an empty builder,
   * leaving the redirect URI as the configured value alone.
   */
  private StringBuilder getUrl(HttpServletRequest request) {
    StringBuilder url = new StringBuilder();
    if (request != null) {
      url.append(request.getScheme()).append("://").append(request.getServerName());
      if (request.getServerPort() != 80 && request.getServerPort() != 443) {
        url.append(':').append(request.getServerPort());
      }
    }
    return url;
  }

}
