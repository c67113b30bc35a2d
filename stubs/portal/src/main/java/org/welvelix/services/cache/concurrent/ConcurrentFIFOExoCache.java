package org.welvelix.services.cache.concurrent;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentHashMap;

import org.welvelix.services.cache.ExoCache;
import org.welvelix.services.cache.ExoCacheConfig;

/**
 * Stand-in for a cache of the portal: at most maxSize entries, the oldest going first, each living
 * liveTime seconds (forever for 0 or less).
 */
public class ConcurrentFIFOExoCache<K extends Serializable, V> implements ExoCache<K, V> {

  private record Entry<V>(V value, long expiry) {
  }

  private final int maxSize;

  private final long liveTimeMs;

  private final Map<Serializable, Entry<V>> entries = new ConcurrentHashMap<>();

  private final ConcurrentLinkedQueue<Serializable> order = new ConcurrentLinkedQueue<>();

  public ConcurrentFIFOExoCache(ExoCacheConfig config) {
    this.maxSize = config.getMaxSize();
    this.liveTimeMs = config.getLiveTime() * 1000L;
  }

  @Override
  public V get(Serializable key) {
    Entry<V> entry = entries.get(key);
    if (entry != null && System.currentTimeMillis() >= entry.expiry()) {
      entries.remove(key, entry);
      return null;
    }
    return entry == null ? null : entry.value();
  }

  @Override
  public void put(K key, V value) {
    long expiry = liveTimeMs > 0 ? System.currentTimeMillis() + liveTimeMs : Long.MAX_VALUE;
    if (entries.put(key, new Entry<>(value, expiry)) == null) {
      order.add(key);
    }
    while (maxSize > 0 && entries.size() > maxSize) {
      Serializable oldest = order.poll();
      if (oldest == null) {
        break;
      }
      entries.remove(oldest);
    }
  }

  @Override
  public V remove(Serializable key) {
    order.remove(key);
    Entry<V> entry = entries.remove(key);
    return entry == null || System.currentTimeMillis() >= entry.expiry() ? null : entry.value();
  }
}
