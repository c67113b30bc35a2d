package org.welvelix.container;

import jakarta.servlet.ServletContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the portal's own container, the one a host sets as current, found as well by the
 * servlet context of the portal's web application that a host gives it.
 */
public class PortalContainer extends ExoContainer {

  private static final Map<ServletContext, PortalContainer> BY_CONTEXT = new ConcurrentHashMap<>();

  private ServletContext portalContext;

  /** The current container when it is a portal container, else null. */
  public static PortalContainer getInstanceIfPresent() {
    return ExoContainerContext.getCurrentContainerIfPresent() instanceof PortalContainer portal ? portal : null;
  }

  /** The portal container of that web application, null if it has none. */
  public static PortalContainer getInstance(ServletContext context) {
    return context == null ? null : BY_CONTEXT.get(context);
  }

  public ServletContext getPortalContext() {
    return portalContext;
  }

  public void setPortalContext(ServletContext portalContext) {
    this.portalContext = portalContext;
    BY_CONTEXT.put(portalContext, this);
  }
}
