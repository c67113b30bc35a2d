package org.welvelix.container;

/**
 * Stand-in for the portal's holder of the current container, which a host sets at start.
 */
public final class ExoContainerContext {

  private static volatile ExoContainer current;

  private ExoContainerContext() {
  }

  public static ExoContainer getCurrentContainer() {
    if (current == null) {
      throw new IllegalStateException("No current container");
    }
    return current;
  }

  public static ExoContainer getCurrentContainerIfPresent() {
    return current;
  }

  public static void setCurrentContainer(ExoContainer container) {
    current = container;
  }
}
