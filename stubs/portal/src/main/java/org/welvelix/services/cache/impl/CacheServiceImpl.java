package org.welvelix.services.cache.impl;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.welvelix.container.xml.InitParams;
import org.welvelix.services.cache.CacheService;
import org.welvelix.services.cache.ExoCache;
import org.welvelix.services.cache.ExoCacheConfig;

/**
 * Stand-in for the portal's cache service: makes each cache once, from the configuration of its
 * name or else the "default" one, with the implementation class that the configuration names.
 */
public class CacheServiceImpl implements CacheService {

  private final List<ExoCacheConfig> configs;

  private final Map<String, ExoCache<?, ?>> caches = new ConcurrentHashMap<>();

  public CacheServiceImpl(InitParams params) {
    this.configs = params.getObjectParamValues(ExoCacheConfig.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <K extends Serializable, V> ExoCache<K, V> getCacheInstance(String name) {
    return (ExoCache<K, V>) caches.computeIfAbsent(name, this::create);
  }

  private ExoCache<?, ?> create(String name) {
    ExoCacheConfig config = configs.stream()
                                   .filter(candidate -> name.equals(candidate.getName()))
                                   .findFirst()
                                   .orElseGet(() -> configs.stream()
                                                           .filter(candidate -> "default".equals(candidate.getName()))
                                                           .findFirst()
                                                           .orElseThrow(() -> new IllegalStateException("No configuration for the cache " + name)));
    try {
      return (ExoCache<?, ?>) Class.forName(config.getImplementation()).getConstructor(ExoCacheConfig.class).newInstance(config);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("The cache " + name + " cannot be made", e);
    }
  }
}
