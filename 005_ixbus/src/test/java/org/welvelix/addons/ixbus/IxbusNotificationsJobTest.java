/*
 * Tests the notification job. selectDocumentsToNotify keeps only folders whose pending step
 * started strictly after the last execution. notifyNewSteps reads all ixbus users, maps each email
 * to a local user allowed to use the addon, reads that user's pending folders and notifies each
 * new step. RecordingJob keeps the per-user state and the notifications in memory, so the tests
 * can check who was notified, which paths were requested and which users keep a last execution of
 * their own after a failed read.
 */
package org.welvelix.addons.ixbus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.welvelix.addons.ixbus.entity.DocumentEntity;
import org.welvelix.addons.ixbus.entity.StepEntity;
import org.junit.jupiter.api.Test;

class IxbusNotificationsJobTest {

  /**
   * This is 10:00 Paris time, which is 08:00 UTC on that date; the zone-less step dates below only
   * fall on the expected side of it when read with that same offset.
   */
  private static final Instant LAST_EXECUTION =
      LocalDateTime.of(2026, 9, 1, 10, 0).atZone(ZoneId.of("Europe/Paris")).toInstant();

  /**
   * Three ixbus users; the email of id-nobody has no local user in RecordingJob.
   */
  private static final String USERS =
      "{\"payload\":[" + "{\"identifiant\":\"id-john\",\"email\":\"john@example.org\"},"
          + "{\"identifiant\":\"id-jane\",\"email\":\"jane@example.org\"},"
          + "{\"identifiant\":\"id-nobody\",\"email\":\"nobody@example.org\"}" + "]}";

  /**
   * The step identifier is u followed by the id; without a step the document has none at all.
   */
  private static DocumentEntity document(String id, boolean withStep, String dateEnAttente) {
    DocumentEntity document = new DocumentEntity();
    document.setId(id);
    if (withStep) {
      StepEntity step = new StepEntity();
      step.setIdentifiant("u" + id);
      step.setDateEnAttente(dateEnAttente);
      document.setStepEnAttente(step);
    }
    return document;
  }

  @Test
  void skipsFoldersWithoutStepOrDateAndKeepsTheOthers() {
    // Document 2 has no step, 3 has no date and 4 has an unparsable date, so they are skipped; 1
    // and 5 keep their input order.
    List<DocumentEntity> documents = List.of(document("1", true, "2026-09-01T10:30:00"),
                                             document("2", false, null),
                                             document("3", true, null),
                                             document("4", true, "not a date"),
                                             document("5", true, "2026-09-01T11:00:00"));

    List<DocumentEntity> selected = new IxbusNotificationsJob().selectDocumentsToNotify(documents, LAST_EXECUTION);

    assertEquals(List.of("1", "5"), selected.stream().map(DocumentEntity::getId).toList());
  }

  @Test
  void keepsOnlyStepsStartedAfterTheLastExecution() {
    // The comparison is strict: a step started exactly at the last execution is not notified
    // again.
    List<DocumentEntity> documents = List.of(document("before", true, "2026-09-01T09:59:59"),
                                             document("same", true, "2026-09-01T10:00:00"),
                                             document("after", true, "2026-09-01T10:00:01"));

    List<DocumentEntity> selected = new IxbusNotificationsJob().selectDocumentsToNotify(documents, LAST_EXECUTION);

    assertEquals(List.of("after"), selected.stream().map(DocumentEntity::getId).toList());
  }

  @Test
  void keepsTheLastExecutionWhenTheUsersCannotBeRead() {
    FakeIxbusConnectorService service = new FakeIxbusConnectorService();
    RecordingJob job = new RecordingJob();

    // ixbus answers nothing: the run is not reported as done
    assertFalse(job.notifyNewSteps(service, LAST_EXECUTION));

    // an empty list of users is a successful run
    service.answers.put("/api/parapheur/v1/utilisateur", "{\"payload\":[]}");
    // Returning true for an empty list shows that false is kept for a failed read, not for having
    // nobody to notify.
    assertTrue(job.notifyNewSteps(service, LAST_EXECUTION));
  }

  @Test
  void notifiesTheHolderOfAFunctionStep() {
    FakeIxbusConnectorService service = new FakeIxbusConnectorService();
    service.answers.put("/api/parapheur/v1/utilisateur", USERS);
    // The same f1 is answered for both users, so it is notified once per user whose folders hold
    // it; the expected order matches the order of USERS.
    service.answers.put("/api/parapheur/v1/dossier?idUtilisateur=id-john",
                        folders(folder("f1", "Fonction", "function-1", "2026-09-01T10:30:00")));
    service.answers.put("/api/parapheur/v1/dossier?idUtilisateur=id-jane",
                        folders(folder("f1", "Fonction", "function-1", "2026-09-01T10:30:00"),
                                folder("f2", "Utilisateur", "id-jane", "2026-09-01T09:00:00")));
    RecordingJob job = new RecordingJob();

    assertTrue(job.notifyNewSteps(service, LAST_EXECUTION));

    // john and jane both hold the function step, jane's own step is older than the last execution
    assertEquals(List.of("john:f1", "jane:f1"), job.notified);
    // id-nobody has no account here, its folders are not read
    assertFalse(service.requested.stream().anyMatch(path -> path.contains("id-nobody")), "an ixbus user without account here is not read");
  }

  @Test
  void notifiesLaterAUserWhoseFoldersCannotBeRead() {
    FakeIxbusConnectorService service = new FakeIxbusConnectorService();
    // Only john's folder path is answered, so reading jane's throws in the fake and her entry
    // comes back null.
    service.answers.put("/api/parapheur/v1/utilisateur", USERS);
    // jane's folders are not available
    service.answers.put("/api/parapheur/v1/dossier?idUtilisateur=id-john",
                        folders(folder("f1", "Utilisateur", "id-john", "2026-09-01T10:30:00")));
    RecordingJob job = new RecordingJob();

    // The run still succeeds although jane's read failed.
    assertTrue(job.notifyNewSteps(service, LAST_EXECUTION));

    // john is notified now, jane is retried at the next execution
    assertEquals(List.of("john:f1"), job.notified);
    // only jane keeps a last execution of her own
    assertEquals(Map.of("jane", LAST_EXECUTION), job.userLastExecutions);

    // at the next execution, jane's folders are read from her own last execution
    Instant nextExecution = LAST_EXECUTION.plusSeconds(3600);
    // The next run passes 11:00 as the last execution. f2 at 10:15 is before that but is still
    // notified, because jane's own stored 10:00 is used for her.
    service.answers.put("/api/parapheur/v1/dossier?idUtilisateur=id-jane",
                        folders(folder("f2", "Fonction", "function-1", "2026-09-01T10:15:00")));
    job.notified.clear();
    assertTrue(job.notifyNewSteps(service, nextExecution));
    assertEquals(List.of("jane:f2"), job.notified);

    // everyone is up to date, the per user last executions are cleared
    assertTrue(job.userLastExecutions.isEmpty());
  }

  @Test
  void notifiesOnlyTheUsersWhoMayUseTheAddon() {
    FakeIxbusConnectorService service = new FakeIxbusConnectorService();
    service.answers.put("/api/parapheur/v1/utilisateur", USERS);
    // A prefix without a user id answers every user's folder request with f1.
    service.answers.put("/api/parapheur/v1/dossier?idUtilisateur=",
                        folders(folder("f1", "Fonction", "function-1", "2026-09-01T10:30:00")));
    RecordingJob job = new RecordingJob();
    // jane may not use the addon
    job.allowed.remove("jane");

    assertTrue(job.notifyNewSteps(service, LAST_EXECUTION));

    assertEquals(List.of("john:f1"), job.notified);
    assertFalse(service.requested.stream().anyMatch(path -> path.contains("id-jane")), "a user who may not use the addon is not read");
    assertEquals(List.of("*:/platform/users"), job.permissions, "the addon permissions are checked");
  }

  /**
   * Builds one folder JSON in status Visa whose current step targets typeCible and
   * identifiantCible, pending since dateEnAttente.
   */
  private static String folder(String id, String typeCible, String identifiantCible, String dateEnAttente) {
    return "{\"identifiant\":\"" + id + "\"," + "\"statut\":\"Visa\"," + "\"etapeEnCours\":{" + "\"typeCible\":\"" + typeCible + "\","
        + "\"identifiantCible\":\"" + identifiantCible + "\"," + "\"dateEnAttente\":\"" + dateEnAttente + "\"}}";
  }

  private static String folders(String... folders) {
    return "{\"payload\":[" + String.join(",", folders) + "]}";
  }

  /** Records the notifications and keeps the user data in memory. */
  private static class RecordingJob extends IxbusNotificationsJob {

    final Map<String, String> usernames = Map.of("john@example.org", "john", "jane@example.org", "jane");

    /**
     * Per-user last executions that notifyNewSteps reads, sets and removes through the overrides
     * below.
     */
    final Map<String, Instant> userLastExecutions = new HashMap<>();

    final List<String> notified = new ArrayList<>();

    final Set<String> allowed = new HashSet<>(List.of("john", "jane"));

    /**
     * The permission list from the latest canUseAddon call.
     */
    List<String> permissions;

    @Override
    boolean canUseAddon(String username, List<String> permissions) {
      this.permissions = permissions;
      return allowed.contains(username);
    }

    @Override
    String searchUser(String email) {
      return usernames.get(email);
    }

    @Override
    Instant getUserLastExecution(String username) {
      return userLastExecutions.get(username);
    }

    @Override
    void setUserLastExecution(String username, Instant lastExecution) {
      userLastExecutions.put(username, lastExecution);
    }

    @Override
    void removeUserLastExecution(String username) {
      userLastExecutions.remove(username);
    }

    @Override
    void notifyDocument(String username, DocumentEntity documentEntity) {
      notified.add(username + ":" + documentEntity.getId());
    }
  }

}
