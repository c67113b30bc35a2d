package org.welvelix.services.log;

import org.slf4j.LoggerFactory;

/**
 * Stand-in for the portal's logger factory: one {@link Log} per class, on SLF4J.
 */
public final class ExoLogger {

  private ExoLogger() {
  }

  public static Log getLogger(Class<?> type) {
    return new Log(LoggerFactory.getLogger(type));
  }
}
