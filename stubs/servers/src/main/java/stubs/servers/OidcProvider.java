package stubs.servers;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for an OpenID Connect provider, a plain one: it signs in nobody. It serves its discovery
 * document (/.well-known/openid-configuration), a JWKS (/jwks) with the RSA key it makes at start,
 * and GET /token?user=&amp;nonce=&amp;audience=&amp;lifetime= (seconds, negative for an expired
 * one), an ID token signed with that key (RS256).
 * <p>
 * Usage: OidcProvider port
 */
public final class OidcProvider {

  private OidcProvider() {
  }

  public static void main(String[] args) throws IOException, GeneralSecurityException {
    HttpServer server = start(Integer.parseInt(args[0]));
    System.out.println("OpenID Connect provider stand-in on http://127.0.0.1:" + server.getAddress().getPort());
  }

  public static HttpServer start(int port) throws IOException, GeneralSecurityException {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    KeyPair keys = generator.generateKeyPair();
    String kid = UUID.randomUUID().toString();
    HttpServer server = Http.server(port);
    String issuer = "http://127.0.0.1:" + server.getAddress().getPort();
    // Unlike a full provider's discovery document, this one gives only issuer, jwks_uri and the
    // signing algorithm; the authorization and token endpoints and the response and subject types
    // that OpenID Connect discovery requires are absent.
    server.createContext("/.well-known/openid-configuration", exchange -> Http.json(exchange, 200, new JSONObject()
        .put("issuer", issuer).put("jwks_uri", issuer + "/jwks").put("id_token_signing_alg_values_supported", new JSONArray().put("RS256"))));
    RSAPublicKey publicKey = (RSAPublicKey) keys.getPublic();
    JSONObject jwk = new JSONObject().put("kty", "RSA").put("kid", kid).put("use", "sig").put("alg", "RS256")
                                     .put("n", base64(unsigned(publicKey.getModulus())))
                                     .put("e", base64(unsigned(publicKey.getPublicExponent())));
    server.createContext("/jwks", exchange -> Http.json(exchange, 200, new JSONObject().put("keys", new JSONArray().put(jwk))));
    // A real token endpoint takes a POST with a grant and answers with JSON holding id_token; here
    // a GET with no sign-in returns a bare signed JWT as plain text, for whatever user, audience
    // and nonce the query names.
    server.createContext("/token", exchange -> {
      Map<String, String> query = Http.query(exchange);
      long now = Instant.now().getEpochSecond();
      JSONObject claims = new JSONObject().put("iss", issuer).put("sub", query.get("user")).put("aud", query.get("audience"))
                                          .put("nonce", query.get("nonce")).put("iat", now)
                                          .put("exp", now + Long.parseLong(query.getOrDefault("lifetime", "300")));
      String unsigned = base64(new JSONObject().put("alg", "RS256").put("typ", "JWT").put("kid", kid).toString().getBytes(StandardCharsets.UTF_8))
          + "." + base64(claims.toString().getBytes(StandardCharsets.UTF_8));
      try {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(unsigned.getBytes(StandardCharsets.US_ASCII));
        Http.send(exchange, 200, "text/plain", unsigned + "." + base64(signature.sign()));
      } catch (GeneralSecurityException e) {
        Http.send(exchange, 500, "text/plain", e.getMessage());
      }
    });
    server.start();
    return server;
  }

  private static byte[] unsigned(BigInteger value) {
    byte[] bytes = value.toByteArray();
    return bytes[0] == 0 ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
  }

  private static String base64(byte[] bytes) {
    return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
  }
}
