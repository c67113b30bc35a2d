/*
 * Each resolution makes two HTTP requests in turn, discovery document then key set, with nothing
 * cached between calls. Any failure to read the answers or build the key becomes a JwtException,
 * so the token's parsing fails.
 */
package org.welvelix.addons.oidc.services;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwsHeader;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.SigningKeyResolverAdapter;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gives the parser the OpenID Connect provider's public key that a token's header names by its kid,
 * read from the JWKS that the provider's discovery document points at. An unknown key or an
 * unreadable provider ends in a JwtException.
 */
public class RemoteJwkSigningKeyResolver extends SigningKeyResolverAdapter {

  private final String oidcServer;

  private final HttpClient httpClient = HttpClient.newHttpClient();

  public RemoteJwkSigningKeyResolver(String oidcServer) {
    this.oidcServer = oidcServer;
  }

  @Override
  public Key resolveSigningKey(JwsHeader header, Claims claims) {
    try {
      String jwksUri = get(oidcServer + "/.well-known/openid-configuration").getString("jwks_uri");
      JSONArray keys = get(jwksUri).getJSONArray("keys");
      for (int i = 0; i < keys.length(); i++) {
        JSONObject key = keys.getJSONObject(i);
        // optString gives an empty string for a missing kid, so such a key matches no header that
        // names a kid. A matching kid with another kty is skipped.
        if (key.optString("kid").equals(header.getKeyId()) && "RSA".equals(key.optString("kty"))) {
          return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(number(key, "n"), number(key, "e")));
        }
      }
    } catch (IOException | JSONException | GeneralSecurityException | IllegalArgumentException e) {
      // IllegalArgumentException covers a malformed URI and bad Base64 in n or e.
      throw new JwtException("The keys of the OpenID Connect provider " + oidcServer + " cannot be read", e);
    } catch (InterruptedException e) {
      // The interrupt flag is restored before throwing, so callers still see it.
      Thread.currentThread().interrupt();
      throw new JwtException("Interrupted while reading the keys of " + oidcServer, e);
    }
    // Reached when no key matched, an empty key set included. A token without kid ends here with
    // null in the message.
    throw new JwtException("The OpenID Connect provider " + oidcServer + " has no key " + header.getKeyId());
  }

  private JSONObject get(String url) throws IOException, InterruptedException {
    HttpResponse<String> response = httpClient.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString());
    // Any status but 200 fails the resolution, redirects included.
    if (response.statusCode() != 200) {
      throw new IOException(url + " answered " + response.statusCode());
    }
    return new JSONObject(response.body());
  }

  private static BigInteger number(JSONObject key, String name) {
    // Signum 1 reads the bytes as an unsigned big-endian number. The bytes 0x80 0x01 give 32769,
    // where a two's-complement reading would be negative.
    return new BigInteger(1, Base64.getUrlDecoder().decode(key.getString(name)));
  }
}
