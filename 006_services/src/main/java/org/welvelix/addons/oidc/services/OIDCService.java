/*
 * Implements the MFA system interface for OpenID Connect. It holds the client id, server and
 * redirect URI read from container init parameters, and it checks ID tokens as signed JWTs whose
 * keys come from a RemoteJwkSigningKeyResolver built on the server value. The REST layer reads the
 * getters to build client settings and calls validateToken after its own session nonce check. Help
 * title and content are looked up in the "locale.mfaoidc.mfaoidc" resource bundle for the caller's
 * locale.
 */
package org.welvelix.addons.oidc.services;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.InvalidClaimException;
import io.jsonwebtoken.Jwt;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.MissingClaimException;

import java.time.Instant;
import java.util.Locale;

import org.welvelix.container.xml.InitParams;
import org.welvelix.container.xml.ValueParam;
import org.welvelix.mfa.api.MfaSystemService;
import org.welvelix.services.log.ExoLogger;
import org.welvelix.services.log.Log;
import org.welvelix.services.resources.ResourceBundleService;

public class OIDCService implements MfaSystemService {

  private static final String        TYPE = "OpenId Connect";

  private String                     clientId;

  private String                     oidcServer;

  private String                     redirectUri;

  private static final Log           LOG  = ExoLogger.getLogger(OIDCService.class);

  private RemoteJwkSigningKeyResolver remoteJwkSigningKeyResolver;

  private ResourceBundleService     resourceBundleService;

  /**
   * A missing init parameter leaves its field null. No defaults are applied.
   */
  public OIDCService(InitParams initParams, ResourceBundleService resourceBundleService) {
    ValueParam clientId = initParams.getValueParam("clientId");
    if (clientId != null) {
      this.clientId = clientId.getValue();
    }
    ValueParam oidcServer = initParams.getValueParam("oidcServer");
    if (oidcServer != null) {
      this.oidcServer = oidcServer.getValue();
    }
    ValueParam redirectUri = initParams.getValueParam("redirectUri");
    if (redirectUri != null) {
      this.redirectUri = redirectUri.getValue();
    }
    // This must run after oidcServer is read so the resolver gets the configured value, or null if
    // it is absent.
    this.remoteJwkSigningKeyResolver = new RemoteJwkSigningKeyResolver(this.oidcServer);
    this.resourceBundleService = resourceBundleService;
  }
  
  public String getClientId() {
    return clientId;
  }

  public String getOidcServer() {
    return oidcServer;
  }

  public String getRedirectUri() {
    return redirectUri;
  }

  /**
   * Verifies the token signature, that its subject is the user, and its issuer (the configured
   * server), audience and nonce claims.
   * Returns the token expiration, or null when the token is invalid or expired.
   */
  public Instant validateToken(String user, String token, String nonce, String issuer, String clientId) {
    try {
      // Issuer and audience are checked against the configured server and client id fields.
      // parseClaimsJws rejects unsigned tokens. An already-expired token makes jjwt throw
      // ExpiredJwtException, a JwtException subclass caught below.
      Jwt jwt = Jwts.parser()
                     .requireSubject(user)
                     .requireIssuer(this.oidcServer)
                     .requireAudience(this.clientId)
                     .require("nonce", nonce)
                     .setSigningKeyResolver(remoteJwkSigningKeyResolver)
                     .parseClaimsJws(token);
      Claims claims = (Claims)jwt.getBody();
      // This is a second expiry guard against the current clock. For example, an exp of 10:00
      // checked at 10:05 returns null.
      if (claims.getExpiration().toInstant().isBefore(Instant.now())) {
        LOG.error("Token is expired");
        return null;
      }

      return claims.getExpiration().toInstant();
    } catch (MissingClaimException e) {
      LOG.error("Missing Claim {}", e.getClaimName(), e);
    } catch (InvalidClaimException ice) {
      LOG.error("Invalide Claim {}", ice.getClaimName(), ice);
    } catch (JwtException e) {
      LOG.error("Jwt Signature Verification Failed", e);
    }
    // Every failure path ends here with null, which the REST layer treats as a failed validation.
    return null;
  }

  @Override
  public String getType() {
    return TYPE;
  }

  @Override
  public String getHelpTitle(Locale locale) {
    // ResourceBundle.getString throws MissingResourceException if the key is absent for that
    // locale and its fallbacks.
    return resourceBundleService.getResourceBundle("locale.mfaoidc.mfaoidc", locale).getString("mfa.oidc.help.title");
  }

  @Override
  public String getHelpContent(Locale locale) {
    return resourceBundleService.getResourceBundle("locale.mfaoidc.mfaoidc", locale).getString("mfa.oidc.help.content");
  }

}
