package org.welvelix.services.cache;

import java.io.Serializable;

/**
 * Stand-in for the portal's cache service: one cache by name.
 */
public interface CacheService {

  <K extends Serializable, V> ExoCache<K, V> getCacheInstance(String name);
}
