package org.welvelix.services.cache;

import java.io.Serializable;

/**
 * Stand-in for a cache of the portal's cache service.
 */
public interface ExoCache<K extends Serializable, V> {

  V get(Serializable key);

  void put(K key, V value);

  V remove(Serializable key);
}
