/*
 * Tests SamlRelayStates, which keeps a SamlRelayTarget in a cache and hands back a short id for
 * it, and its static isTargetOfThisApplication check, which decides whether a target stays inside
 * a given context path. The cache service comes through a supplier, so some tests pass a supplier
 * that returns null or throws, to show that put and take then give null instead of failing. JUnit
 * builds a new instance for each test method, so each test gets a fresh cache service and its own
 * empty relay-state cache.
 */
package org.welvelix.addons.saml.extensions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.welvelix.container.xml.InitParams;
import org.welvelix.container.xml.ObjectParameter;
import org.welvelix.services.cache.CacheService;
import org.welvelix.services.cache.ExoCacheConfig;
import org.welvelix.services.cache.impl.CacheServiceImpl;
import org.junit.jupiter.api.Test;

public class SamlRelayStatesTest {

  /**
   * Builds a real CacheServiceImpl whose "default" configuration holds up to 100 entries with a
   * live time of 600, using the concurrent FIFO cache. Any exception is wrapped so the method can
   * set a field. It is static and package-visible, so SamlServiceProviderAuthenticatorTest reuses
   * it.
   */
  static CacheService realCacheService() {
    try {
      ExoCacheConfig config = new ExoCacheConfig();
      config.setName("default");
      config.setMaxSize(100);
      config.setLiveTime(600L);
      config.setImplementation("org.welvelix.services.cache.concurrent.ConcurrentFIFOExoCache");

      ObjectParameter parameter = new ObjectParameter();
      parameter.setName("default");
      parameter.setObject(config);

      InitParams params = new InitParams();
      params.addParameter(parameter);

      return new CacheServiceImpl(params);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private final CacheService cacheService = realCacheService();

  private final SamlRelayStates states = new SamlRelayStates(() -> cacheService);

  /**
   * Passes the same uri as both of the first two components, so a test only has to vary the path
   * and the query.
   */
  private static SamlRelayTarget target(String uri, String query) {
    return new SamlRelayTarget(uri, uri, query);
  }

  @Test
  public void aTargetIsGivenBackByItsIdOnce() {
    SamlRelayTarget target = target("/portal/sso", "initialURI=/portal/g/:spaces:x");

    String id = states.put(target);

    assertEquals(target, states.take(id));
    // The first take removes the entry, so a second take with the same id gives null and an id
    // works only once.
    assertNull(states.take(id));
  }

  @Test
  public void theTargetLivesInTheCacheOfThePortalUnderItsDeclaredName() {
    String id = states.put(target("/portal/sso", null));

    // The entry is kept under its id as the key, in the cache named "saml.relaystate".
    assertNotNull(cacheService.getCacheInstance("saml.relaystate").get(id));
  }

  @Test
  public void theIdFitsInTheRelayStateOfTheSpecification() {
    String id = states.put(target("/portal/sso", null));

    // At most 80 characters, and only letters, digits, '_' and '-'. Two puts of equal targets
    // still get different ids, so ids are not derived from the target.
    assertTrue(id.length() <= 80);
    assertTrue(id.matches("[A-Za-z0-9_-]+"));
    assertNotEquals(id, states.put(target("/portal/sso", null)));
  }

  @Test
  public void anUnknownOrMalformedIdGivesNothing() {
    states.put(target("/portal/sso", null));

    assertNull(states.take("unknown"));
    assertNull(states.take(""));
    assertNull(states.take(null));
    // A 65-character id is rejected like any unknown one. Null and empty ids also give null
    // instead of throwing.
    assertNull(states.take("x".repeat(65)));
  }

  @Test
  public void withoutACacheServiceNothingIsKept() {
    SamlRelayStates withoutCache = new SamlRelayStates(() -> null);

    // With no cache there is nowhere to keep the target, so put gives no id at all.
    assertNull(withoutCache.put(target("/portal/sso", null)));
    assertNull(withoutCache.take("anything"));
  }

  @Test
  public void aCacheThatFailsDoesNotBreakTheSignIn() {
    // The supplier itself throws. Both put and take absorb the failure and give null, so sign-in
    // can go on without a relay state.
    SamlRelayStates failing = new SamlRelayStates(() -> { throw new IllegalStateException("cache down"); });

    assertNull(failing.put(target("/portal/sso", null)));
    assertNull(failing.take("anything"));
  }

  @Test
  public void aPathOfTheApplicationIsATarget() {
    assertTrue(SamlRelayStates.isTargetOfThisApplication("/portal", target("/portal/sso", "initialURI=/portal/g/:spaces:x")));
    assertTrue(SamlRelayStates.isTargetOfThisApplication("/portal", target("/portal", null)));
    // For an application at the root, the context path is empty and "/" is accepted.
    assertTrue(SamlRelayStates.isTargetOfThisApplication("", target("/", null)));
  }

  @Test
  public void anAddressThatLeavesTheApplicationIsNotATarget() {
    String[] outside = {
            "//evil.example/portal",      // protocol-relative URL
            "/\\evil.example",            // backslash is read as a slash by some browsers
            "https://evil.example/portal",
            "evil.example",
            "/portalx/sso",               // another application with the same prefix
            "/other/sso",
            "/portal/../admin",           // escapes by traversal
            "/portal/%2e%2e/admin",
            "/portal/%2E./admin",
            "/portal/a%2fb",              // a separator hidden in the path
            "/portal/a%5Cb",
            "/portal/a\r\nSet-Cookie: x=1", // a control character in the URL
            "/portal/\0",
            null,
            "/portal/" + "a".repeat(2048) };
    for (String uri : outside) {
      // String.valueOf keeps the failure message readable for the null entry.
      assertFalse(SamlRelayStates.isTargetOfThisApplication("/portal", target(uri, null)), String.valueOf(uri));
    }

    // A CR/LF in the query, an over-long query, a null target and a null context path are all
    // refused, as well as a bad path.
    assertFalse(SamlRelayStates.isTargetOfThisApplication("/portal", target("/portal/sso", "a=b\r\nc")));
    assertFalse(SamlRelayStates.isTargetOfThisApplication("/portal", target("/portal/sso", "a".repeat(2049))));
    assertFalse(SamlRelayStates.isTargetOfThisApplication("/portal", null));
    assertFalse(SamlRelayStates.isTargetOfThisApplication(null, target("/portal/sso", null)));
  }
}
