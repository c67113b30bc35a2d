/*
 * Checks how long the cache remembers a user not found in Ixbus. It uses a fake clock: `now` is
 * passed as a time supplier, so tests move time forward without waiting. A fresh test instance per
 * method restarts the clock at 1,000,000 ms.
 */
package org.welvelix.addons.ixbus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;

class IxbusUserIdentifierCacheTest {

  private static final long HOUR = 3_600_000L;

  private final AtomicLong now = new AtomicLong(1_000_000L);

  @Test
  void remembersAnUnknownUserForTheDuration() {
    IxbusUserIdentifierCache cache = new IxbusUserIdentifierCache(HOUR, now::get);

    assertFalse(cache.isUnknown("john"));

    cache.markUnknown("john");

    assertTrue(cache.isUnknown("john"));

    // One millisecond short of the hour, the mark still holds.
    now.addAndGet(HOUR - 1);

    assertTrue(cache.isUnknown("john"));
    // Marks are per login, so another name stays unmarked.
    assertFalse(cache.isUnknown("jane"));
  }

  @Test
  void looksUpAgainOnceTheDurationHasPassed() {
    IxbusUserIdentifierCache cache = new IxbusUserIdentifierCache(HOUR, now::get);

    cache.markUnknown("john");

    // At exactly one hour the mark has expired, so the window excludes its end.
    now.addAndGet(HOUR);

    assertFalse(cache.isUnknown("john"));
  }

  @Test
  void zeroDurationDisablesTheUnknownCache() {
    // With a zero duration a mark expires the moment it is made.
    IxbusUserIdentifierCache cache = new IxbusUserIdentifierCache(0L, now::get);

    cache.markUnknown("john");

    assertFalse(cache.isUnknown("john"));
  }

  @Test
  void anIdentifierFoundLaterReplacesTheUnknownMark() {
    IxbusUserIdentifierCache cache = new IxbusUserIdentifierCache(HOUR, now::get);

    assertNull(cache.getIdentifier("john"));

    cache.markUnknown("john");
    // Storing an identifier after the mark must clear the mark.
    cache.putIdentifier("john", "id-1");

    assertFalse(cache.isUnknown("john"));
    assertEquals("id-1", cache.getIdentifier("john"));
  }
}
