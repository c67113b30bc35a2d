package org.welvelix.commons.utils;

import org.welvelix.container.ExoContainerContext;

/**
 * Stand-in for the portal's helper that finds a service in the current container.
 */
public final class CommonsUtils {

  private CommonsUtils() {
  }

  public static <T> T getService(Class<T> type) {
    return ExoContainerContext.getCurrentContainer().getComponentInstanceOfType(type);
  }
}
