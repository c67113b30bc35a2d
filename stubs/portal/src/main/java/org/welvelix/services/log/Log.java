package org.welvelix.services.log;

import org.slf4j.Logger;

/**
 * Stand-in for the portal's logger: hands each call on to SLF4J, with its {} arguments and a
 * trailing Throwable.
 */
public class Log {

  private final Logger logger;

  Log(Logger logger) {
    this.logger = logger;
  }

  public void info(String message, Object... arguments) {
    logger.info(message, arguments);
  }

  public void warn(String message, Object... arguments) {
    logger.warn(message, arguments);
  }

  public void error(String message, Object... arguments) {
    logger.error(message, arguments);
  }
}
