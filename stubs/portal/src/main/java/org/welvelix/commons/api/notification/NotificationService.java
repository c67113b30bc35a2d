package org.welvelix.commons.api.notification;

import org.welvelix.services.log.ExoLogger;
import org.welvelix.services.log.Log;

/**
 * Stand-in for the portal's notifications: a notification to a user is written to the log.
 */
public class NotificationService {

  private static final Log LOG = ExoLogger.getLogger(NotificationService.class);

  public void notify(String userName, String message, String link) {
    LOG.info("Notification to {}: {} ({})", userName, message, link);
  }
}
