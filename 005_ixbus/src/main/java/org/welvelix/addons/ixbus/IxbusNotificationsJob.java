package org.welvelix.addons.ixbus;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.welvelix.addons.ixbus.entity.DocumentEntity;
import org.welvelix.addons.ixbus.entity.StepEntity;
import org.welvelix.commons.api.notification.NotificationService;
import org.welvelix.commons.api.settings.SettingService;
import org.welvelix.commons.utils.CommonsUtils;
import org.welvelix.services.log.ExoLogger;
import org.welvelix.services.log.Log;
import org.welvelix.services.organization.OrganizationService;
import org.welvelix.services.organization.User;

/**
 * Notifies each user who may use the add-on of the IXBUS folders whose current step started since
 * the last execution. A user whose folders cannot be read keeps the last execution he was notified
 * up to, and is notified from it at a next execution.
 */
public class IxbusNotificationsJob implements Job {

  static final List<String> PERMISSIONS = List.of("*:/platform/users");

  private static final Log LOG = ExoLogger.getLogger(IxbusNotificationsJob.class);

  /**
   * IXBUS gives its step dates without zone, in the local time of Paris.
   */
  private static final ZoneId IXBUS_ZONE = ZoneId.of("Europe/Paris");

  private static final String SETTINGS_SCOPE = "ixbus.notifications";

  private static final String USER_SETTINGS_SCOPE = "ixbus.notifications.user";

  private static final String LAST_EXECUTION = "lastExecution";

  @Override
  public void execute(JobExecutionContext context) {
    IxbusConnectorService connector = CommonsUtils.getService(IxbusConnectorService.class);
    SettingService settings = CommonsUtils.getService(SettingService.class);
    Instant now = Instant.now();
    String lastExecution = settings.get(SETTINGS_SCOPE, LAST_EXECUTION);
    // the first execution only marks where the next one starts from
    if (lastExecution == null || notifyNewSteps(connector, Instant.parse(lastExecution))) {
      settings.set(SETTINGS_SCOPE, LAST_EXECUTION, now.toString());
    }
  }

  /**
   * @return false when the IXBUS users could not be read, so that the last execution is kept
   */
  boolean notifyNewSteps(IxbusConnectorService connector, Instant lastExecution) {
    Map<String, String> users = connector.getAllUsers();
    if (users == null) {
      return false;
    }
    Map<String, String> usernames = new LinkedHashMap<>();
    users.forEach((identifier, email) -> {
      String username = searchUser(email);
      if (username != null && canUseAddon(username, PERMISSIONS)) {
        usernames.put(identifier, username);
      }
    });
    Map<String, List<DocumentEntity>> folders = connector.getPendingFolders(new ArrayList<>(usernames.keySet()));
    usernames.forEach((identifier, username) -> {
      List<DocumentEntity> documents = folders.get(identifier);
      Instant userLastExecution = getUserLastExecution(username);
      if (documents == null) {
        if (userLastExecution == null) {
          setUserLastExecution(username, lastExecution);
        }
      } else {
        selectDocumentsToNotify(documents, userLastExecution == null ? lastExecution : userLastExecution)
            .forEach(document -> notifyDocument(username, document));
        if (userLastExecution != null) {
          removeUserLastExecution(username);
        }
      }
    });
    return true;
  }

  /**
   * The folders whose current step started strictly after the last execution, in their order;
   * those without step or with an unreadable date are left out.
   */
  List<DocumentEntity> selectDocumentsToNotify(List<DocumentEntity> documents, Instant lastExecution) {
    List<DocumentEntity> selected = new ArrayList<>();
    for (DocumentEntity document : documents) {
      StepEntity step = document.getStepEnAttente();
      if (step == null || step.getDateEnAttente() == null) {
        continue;
      }
      try {
        if (LocalDateTime.parse(step.getDateEnAttente()).atZone(IXBUS_ZONE).toInstant().isAfter(lastExecution)) {
          selected.add(document);
        }
      } catch (DateTimeParseException e) {
        LOG.warn("The step of the IXBUS folder {} has an unreadable date {}, it is skipped", document.getId(), step.getDateEnAttente());
      }
    }
    return selected;
  }

  /**
   * True when one of the user's memberships matches one of the permissions, type:/group where the
   * type * matches any type.
   */
  boolean canUseAddon(String username, List<String> permissions) {
    Collection<String> memberships = CommonsUtils.getService(OrganizationService.class).findMembershipsByUser(username);
    return permissions.stream().anyMatch(permission -> memberships.stream().anyMatch(membership -> matches(permission, membership)));
  }

  private static boolean matches(String permission, String membership) {
    String[] expected = permission.split(":", 2);
    String[] actual = membership.split(":", 2);
    return expected.length == 2 && actual.length == 2 && expected[1].equals(actual[1])
        && ("*".equals(expected[0]) || expected[0].equals(actual[0]));
  }

  /**
   * @return the name of the portal user with this email, null if there is none
   */
  String searchUser(String email) {
    User user = CommonsUtils.getService(OrganizationService.class).findUserByEmail(email);
    return user == null ? null : user.getUserName();
  }

  Instant getUserLastExecution(String username) {
    String lastExecution = CommonsUtils.getService(SettingService.class).get(USER_SETTINGS_SCOPE, username);
    return lastExecution == null ? null : Instant.parse(lastExecution);
  }

  void setUserLastExecution(String username, Instant lastExecution) {
    CommonsUtils.getService(SettingService.class).set(USER_SETTINGS_SCOPE, username, lastExecution.toString());
  }

  void removeUserLastExecution(String username) {
    CommonsUtils.getService(SettingService.class).remove(USER_SETTINGS_SCOPE, username);
  }

  void notifyDocument(String username, DocumentEntity document) {
    String folder = document.getName() == null ? document.getId() : document.getName();
    CommonsUtils.getService(NotificationService.class).notify(username, "The IXBUS folder " + folder + " awaits your action",
                                                              document.getTargetUrl());
  }
}
