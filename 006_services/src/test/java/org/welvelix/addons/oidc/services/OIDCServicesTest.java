/*
 * Starts a stub OpenID Connect provider and a portal host on free ports, then drives the portal's
 * /rest endpoints over HTTP as john with Basic credentials. A settings call answers a nonce and
 * sets a session cookie. A later token call replays that cookie, so settings must come before
 * token in each test. The tests then look the session up in Jetty's session handler to see whether
 * the token marked it. The provider, issuer and host are static and shared by every test of the
 * class.
 */
package org.welvelix.addons.oidc.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;

import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.session.SessionHandler;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.kernel.KernelHost;
import stubs.servers.OidcProvider;

class OIDCServicesTest {

  private static HttpServer provider;

  private static String issuer;

  private static Server host;

  @BeforeAll
  static void start() throws Exception {
    // Port 0 lets the system pick a free port; the issuer is then built from the port actually
    // bound.
    provider = OidcProvider.start(0);
    issuer = "http://127.0.0.1:" + provider.getAddress().getPort();
    // Both properties are set before KernelHost.start, so the host started next can see them; the
    // settings test expects both back unchanged.
    System.setProperty("exo.mfa.oidc.client.id", "portal-client");
    System.setProperty("exo.mfa.oidc.server.url", issuer);
    // The host also binds a free port and loads its users from the shared stub data; the path is
    // relative to the module directory.
    host = KernelHost.start(0, Path.of("../stubs/portal/data/users.json"));
  }

  @AfterAll
  static void stop() throws Exception {
    host.stop();
    provider.stop(0);
  }

  /**
   * Sends no cookie, so the portal cannot tie the call to any earlier session.
   */
  private static HttpResponse<String> send(String path, String form) throws Exception {
    return send(path, form, null);
  }

  /**
   * Targets the host's /rest prefix with john's Basic credentials. With settings given, that
   * response's session cookie is replayed. With a form given, the request becomes a url-encoded
   * POST; otherwise it stays a GET.
   */
  private static HttpResponse<String> send(String path, String form, HttpResponse<String> settings) throws Exception {
    HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + host.getURI().getPort() + "/rest" + path))
        .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("john:secret".getBytes(StandardCharsets.UTF_8)));
    if (settings != null) {
      // Only the name=value part before the first ';' is sent back, dropping attributes such as
      // Path. orElseThrow fails the test when the settings response set no cookie.
      request.header("Cookie", settings.headers().firstValue("Set-Cookie").orElseThrow().split(";")[0]);
    }
    if (form != null) {
      request.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form));
    }
    return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
  }

  private static HttpSession session(HttpResponse<String> response) {
    String cookie = response.headers().firstValue("Set-Cookie").orElseThrow();
    // The text between the first '=' and the first '.' of the cookie is used as the session id;
    // for a cookie SID=abc.x;Path=/ that is abc.
    return host.getChildHandlerByClass(SessionHandler.class).getSession(cookie.substring(cookie.indexOf('=') + 1, cookie.indexOf('.')));
  }

  @Test
  void answersTheSettingsWithTheFullRedirectUri() throws Exception {
    JSONObject settings = new JSONObject(send("/oidc/settings", null).body());
    assertEquals("portal-client", settings.getString("clientId"));
    assertEquals(issuer, settings.getString("oidcServer"));
    // The redirect uri comes back absolute, built from the host's own port and the
    // /portal/mfa-access path.
    assertEquals("http://127.0.0.1:" + host.getURI().getPort() + "/portal/mfa-access", settings.getString("redirectUri"));
  }

  private static HttpResponse<String> registerToken(String user, String tokenNonce, HttpResponse<String> settings) throws Exception {
    // The stub provider issues a token for the given user, nonce and portal-client audience; the
    // response body is the token text itself.
    String token = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(issuer + "/token?user=" + user + "&nonce=" + tokenNonce
        + "&audience=portal-client")).build(), HttpResponse.BodyHandlers.ofString()).body();
    // With a settings response, the portal is sent the nonce that the settings handed out,
    // whatever nonce the token carries. Without one, the token's own nonce is sent and no cookie
    // goes along.
    String nonce = settings == null ? tokenNonce : new JSONObject(settings.body()).getString("nonce");
    return send("/oidc/token", "token=" + token + "&nonce=" + nonce + "&issuer=" + issuer + "&clientId=portal-client", settings);
  }

  @Test
  void marksTheSessionForAValidTokenOnly() throws Exception {
    HttpResponse<String> settings = send("/oidc/settings", null);
    String nonce = new JSONObject(settings.body()).getString("nonce");
    // User, audience and nonce all match this session, so the token is accepted and the session is
    // marked with a validation flag and an expiration.
    assertEquals(200, registerToken("john", nonce, settings).statusCode());
    assertEquals(true, session(settings).getAttribute("mfaValidated"));
    assertNotNull(session(settings).getAttribute("mfaExpiration"));
    // The same token and nonce on the same session are now refused, so the test expects a nonce to
    // serve one registration only.
    assertEquals(500, registerToken("john", nonce, settings).statusCode());

    HttpResponse<String> wrongNonce = send("/oidc/settings", null);
    // The token carries n2 while the portal is sent this fresh session's own nonce; the two
    // differ, so the call fails.
    assertEquals(500, registerToken("john", "n2", wrongNonce).statusCode());
    assertNull(session(wrongNonce).getAttribute("mfaValidated"));
  }

  @Test
  void refusesAnotherUsersTokenAndANonceThatTheSettingsDidNotGive() throws Exception {
    HttpResponse<String> settings = send("/oidc/settings", null);
    // The nonce is right, but the token names paul while the caller is john, so it is refused.
    assertEquals(500, registerToken("paul", new JSONObject(settings.body()).getString("nonce"), settings).statusCode());
    assertNull(session(settings).getAttribute("mfaValidated"));
    // No settings call was made: the nonce n1 was chosen by the client, never handed out by the
    // portal.
    HttpResponse<String> ownNonce = registerToken("john", "n1", null);
    assertEquals(500, ownNonce.statusCode());
    // The refused token call still sets a session cookie, and that session stays unmarked.
    assertNull(session(ownNonce).getAttribute("mfaValidated"));
  }

  @Test
  void listsTheOidcHelpInTheMfaSettings() throws Exception {
    // Only the first listed MFA system is checked. Its type reads OpenId and its help title reads
    // OpenID, and both spellings are asserted as given.
    JSONObject system = new JSONArray(send("/mfa/systems", null).body()).getJSONObject(0);
    assertEquals("OpenId Connect", system.getString("type"));
    assertEquals("OpenID Connect", system.getString("helpTitle"));
  }
}
