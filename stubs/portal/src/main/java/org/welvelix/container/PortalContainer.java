package org.welvelix.container;

/**
 * Stand-in for the portal's own container, the one a host sets as current.
 */
public class PortalContainer extends ExoContainer {

  /** The current container when it is a portal container, else null. */
  public static PortalContainer getInstanceIfPresent() {
    return ExoContainerContext.getCurrentContainerIfPresent() instanceof PortalContainer portal ? portal : null;
  }
}
