package org.welvelix.container;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the portal's component container: holds the components that a host registers and
 * finds them by type.
 */
public class ExoContainer {

  private final List<Object> components = new CopyOnWriteArrayList<>();

  public void registerComponentInstance(Object component) {
    components.add(component);
  }

  public <T> T getComponentInstanceOfType(Class<T> type) {
    List<T> found = getComponentInstancesOfType(type);
    return found.isEmpty() ? null : found.get(0);
  }

  public <T> List<T> getComponentInstancesOfType(Class<T> type) {
    return components.stream().filter(type::isInstance).map(type::cast).toList();
  }
}
