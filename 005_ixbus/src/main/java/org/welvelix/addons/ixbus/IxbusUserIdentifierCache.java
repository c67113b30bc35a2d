package org.welvelix.addons.ixbus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongSupplier;

/**
 * Caches the user-to-IXBUS-identifier resolutions, including an "unknown user" marker that expires after a configured
 * duration.
 * <p>
 * The clock is supplied by the caller and used to compute and check the unknown-marker expiration.
 */
public class IxbusUserIdentifierCache {

  private final Map<String, String> identifiers = new ConcurrentHashMap<>();

  private final Map<String, Long> unknownUntil = new ConcurrentHashMap<>();

  private final long unknownDurationMs;

  private final LongSupplier clock;

  public IxbusUserIdentifierCache(long unknownDurationMs, LongSupplier clock) {
    this.unknownDurationMs = unknownDurationMs;
    this.clock = clock;
  }

  public String getIdentifier(String username) {
    return identifiers.get(username);
  }

  public void putIdentifier(String username, String identifier) {
    // Clearing the marker first keeps an earlier unknown flag from outliving a successful
    // resolution.
    unknownUntil.remove(username);
    identifiers.put(username, identifier);
  }

  public boolean isUnknown(String username) {
    Long until = unknownUntil.get(username);
    if (until == null) {
      return false;
    }
    if (clock.getAsLong() >= until) {
      // The two-argument remove drops the entry only if it still holds this expiry, so a marker
      // renewed concurrently survives.
      unknownUntil.remove(username, until);
      return false;
    }
    return true;
  }

  public void markUnknown(String username) {
    // With the clock at 1000 and a duration of 60000, the user stays unknown until 61000,
    // exclusive.
    unknownUntil.put(username, clock.getAsLong() + unknownDurationMs);
  }

}
