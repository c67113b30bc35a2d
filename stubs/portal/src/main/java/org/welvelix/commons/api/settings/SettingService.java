package org.welvelix.commons.api.settings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the portal's settings store: values by scope and key, in memory.
 */
public class SettingService {

  private final Map<String, String> values = new ConcurrentHashMap<>();

  public String get(String scope, String key) {
    return values.get(scope + "/" + key);
  }

  public void set(String scope, String key, String value) {
    values.put(scope + "/" + key, value);
  }

  public void remove(String scope, String key) {
    values.remove(scope + "/" + key);
  }
}
