package org.welvelix.addons.saml.extensions;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import org.welvelix.services.cache.CacheService;
import org.welvelix.services.cache.ExoCache;
import org.welvelix.services.log.ExoLogger;
import org.welvelix.services.log.Log;

/**
 * Keeps the page that was asked for before the SAML sign-in in a cache, under a random
 * id sent as RelayState, so that the user lands on it and not on the default page.
 * An id is taken once only.
 */
class SamlRelayStates {

    static final String CACHE_NAME = "saml.relaystate";

    /**
     * The longest request URI or query string that is restored.
     */
    static final int MAX_LENGTH = 2048;

    private static final Log LOG = ExoLogger.getLogger(SamlRelayStates.class);

    /**
     * 16 random bytes give a 22-character base64url id.
     */
    private static final int ID_BYTES = 16;

    /**
     * Longer ids are refused before any cache access. The ids put here are 22 characters.
     */
    private static final int MAX_ID_LENGTH = 64;

    private static final char FIRST_PRINTABLE = 0x20;

    private static final char DELETE = 0x7F;

    private final SecureRandom random = new SecureRandom();

    /**
     * The missing cache service is warned about once per instance.
     */
    private final AtomicBoolean warned = new AtomicBoolean();

    private final Supplier<CacheService> cacheServices;

    SamlRelayStates(Supplier<CacheService> cacheServices) {
        this.cacheServices = cacheServices;
    }

    /**
     * @return the id of the kept page, null if the cache doesn't answer
     */
    String put(SamlRelayTarget target) {
        try {
            ExoCache<String, SamlRelayTarget> cache = cache();
            if (cache == null) {
                return null;
            }
            byte[] bytes = new byte[ID_BYTES];
            random.nextBytes(bytes);
            // The URL-safe alphabet without padding lets the id travel as a RelayState parameter
            // without escaping.
            String id = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
            cache.put(id, target);
            return id;
        } catch (RuntimeException e) {
            LOG.warn("The page asked for before the SAML sign-in could not be kept in the cache {}: {}", CACHE_NAME, e.getMessage());
            return null;
        }
    }

    /**
     * Removes the page so that a RelayState is used once only.
     *
     * @return null if there is none for this RelayState, or if the cache doesn't answer
     */
    SamlRelayTarget take(String id) {
        if (id == null || id.isEmpty() || id.length() > MAX_ID_LENGTH) {
            return null;
        }
        try {
            ExoCache<String, SamlRelayTarget> cache = cache();
            // remove both reads and deletes the entry, so a second take with the same id gives
            // null.
            return cache == null ? null : cache.remove(id);
        } catch (RuntimeException e) {
            LOG.warn("The page asked for before the SAML sign-in could not be read from the cache {}: {}", CACHE_NAME, e.getMessage());
            return null;
        }
    }

    /**
     * Accepts only a local path under the context path, of bounded length, without
     * backslashes, control characters, dot segments or encoded slashes.
     *
     * @return true if the page can be restored as is
     */
    static boolean isTargetOfThisApplication(String contextPath, SamlRelayTarget target) {
        if (target == null || contextPath == null) {
            return false;
        }
        String uri = target.requestURI();
        String query = target.queryString();
        return uri != null
               && uri.length() <= MAX_LENGTH
               && (query == null || query.length() <= MAX_LENGTH)
               && (uri.equals(contextPath) || uri.startsWith(contextPath + "/"))
               && uri.startsWith("/")
               && !uri.startsWith("//")
               && !uri.contains("\\")
               && !hasControlCharacter(uri)
               && (query == null || !hasControlCharacter(query))
               && !hasDotSegment(uri);
    }

    private static boolean hasControlCharacter(String value) {
        return value.chars().anyMatch(c -> c < FIRST_PRINTABLE || c == DELETE);
    }

    //true if a segment is "." or "..", also percent-encoded, or holds an encoded slash or backslash
    private static boolean hasDotSegment(String uri) {
        for (String segment : uri.split("/", -1)) {
            // Example: "/portal/%2E%2e/x" has a ".." segment once "%2e" is decoded.
            String decoded = segment.replace("%2e", ".").replace("%2E", ".");
            if (decoded.equals("..")
                || decoded.equals(".")
                || segment.contains("%2f")
                || segment.contains("%2F")
                || segment.contains("%5c")
                || segment.contains("%5C")) {
                return true;
            }
        }
        return false;
    }

    private ExoCache<String, SamlRelayTarget> cache() {
        CacheService service = cacheServices.get();
        if (service == null) {
            if (warned.compareAndSet(false, true)) {
                LOG.warn("No cache service: the page asked for before the SAML sign-in is not kept, the user lands on the default page");
            }
            return null;
        }
        return service.getCacheInstance(CACHE_NAME);
    }

}
