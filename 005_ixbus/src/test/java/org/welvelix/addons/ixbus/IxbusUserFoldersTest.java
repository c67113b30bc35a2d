/*
 * Checks that a user's folders are fetched with one "emis" request per statut and that the answers
 * are merged or rejected as a whole. Each test builds a fake connector through service(), which
 * maps the login "john" to an email and answers the user lookup with USER so that the identifier
 * id-1 is found. The test then registers answers under EMIS plus a statut and inspects either the
 * requested paths or the returned documents. folders() writes the JSON payload for one statut.
 */
package org.welvelix.addons.ixbus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.welvelix.addons.ixbus.entity.DocumentEntity;
import org.junit.jupiter.api.Test;

class IxbusUserFoldersTest {

  /**
   * Ends with "statut=", so EMIS + statut is an exact request path and substring(EMIS.length())
   * gets the statut back from a requested path.
   */
  private static final String EMIS =
      "/api/parapheur/v1/dossier/emis?statutUtilisateur=redacteur&idUtilisateur=id-1&statut=";

  /**
   * The identifiant id-1 here matches idUtilisateur=id-1 in EMIS.
   */
  private static final String USER =
      "{\"payload\":[{\"identifiant\":\"id-1\",\"email\":\"john@example.org\"}]}";

  private static final String EMPTY = "{\"payload\":[]}";

  /** Folders of a single statut, as Ixbus returns them. */
  private static String folders(String statut, String... idsAndDates) {
    StringBuilder json = new StringBuilder("{\"payload\":[");
    // Arguments are read in (identifiant, dateCreation) pairs, so an odd count throws at i + 1;
    // for example folders("Signature", "s1", "2025-06-01T10:00:00") yields one object with those
    // three values.
    for (int i = 0; i < idsAndDates.length; i += 2) {
      // A comma goes only before the second and later objects, so the array stays valid JSON.
      json.append(i == 0 ? "" : ",").append("{\"identifiant\":\"").append(idsAndDates[i])
          .append("\",\"statut\":\"").append(statut).append("\",\"dateCreation\":\"")
          .append(idsAndDates[i + 1]).append("\"}");
    }
    return json.append("]}").toString();
  }

  private static FakeIxbusConnectorService service(String folderStatuses) {
    // Null uses the no-argument constructor, meaning no statut is configured; otherwise the string
    // is the configured statut list.
    FakeIxbusConnectorService service = folderStatuses == null
        ? new FakeIxbusConnectorService()
        : new FakeIxbusConnectorService(folderStatuses);
    service.emails.put("john", "john@example.org");
    service.answers.put("/api/parapheur/v1/utilisateur?email=", USER);
    return service;
  }

  /** No statut configured: only the statuts of a folder in progress are asked for, one request each. */
  @Test
  void asksOnlyTheStatutsOfAFolderInProgressByDefault() {
    FakeIxbusConnectorService service = service(null);
    service.answers.put(EMIS, EMPTY);

    assertTrue(service.getUserFolders("john").isEmpty());

    // Sorting makes the check independent of the order in which the requests were sent.
    List<String> statuts = service.requested.stream()
        .filter(path -> path.startsWith(EMIS)).map(path -> path.substring(EMIS.length())).sorted()
        .toList();
    assertEquals(List.of("EnCoursDeTraitementServeur", "Erreur", "Preparation", "Refuse",
        "Signature", "Visa"), statuts);
    // Fails if any emis request lacks a statut filter.
    assertTrue(service.requested.stream()
        .noneMatch(path -> path.startsWith("/api/parapheur/v1/dossier/emis") && !path.contains("&statut=")),
        "the unfiltered request is never sent");
  }

  @Test
  void asksOnlyTheConfiguredStatuts() {
    // The space after the comma is expected to be ignored, since only "Signature" and "Visa" must
    // be asked for.
    FakeIxbusConnectorService service = service("Visa, Signature");
    service.answers.put(EMIS, EMPTY);

    service.getUserFolders("john");

    assertEquals(List.of("Signature", "Visa"),
        service.requested.stream().filter(path -> path.startsWith(EMIS))
            .map(path -> path.substring(EMIS.length())).sorted().toList());
  }

  @Test
  void mergesTheStatutsMostRecentFirst() {
    // Envoye is not among the default statuts but is asked for because it is configured.
    FakeIxbusConnectorService service =
        service("Visa,Signature,Envoye");
    service.answers.put(
        EMIS + "Visa", folders("Visa", "v1", "2024-01-01T10:00:00", "v2", "2026-01-01T10:00:00"));
    service.answers.put(
        EMIS + "Signature", folders("Signature", "s1", "2025-06-01T10:00:00"));
    service.answers.put(EMIS + "Envoye", EMPTY);

    List<DocumentEntity> documents = service.getUserFolders("john");

    // Traced by dateCreation: v2 (2026) then s1 (2025) then v1 (2024), so sorting crosses statut
    // boundaries.
    assertEquals(List.of("v2", "s1", "v1"),
        documents.stream().map(DocumentEntity::getId).toList());
    // These payloads carry no actionAttendue, yet every document gets a target URL ending in
    // /parapheur/suivi.
    assertTrue(documents.stream().allMatch(document -> document.getTargetUrl().endsWith("/parapheur/suivi")));
  }

  /** A partial list would look complete, so nothing is returned. */
  @Test
  void failsWhenOneStatutCannotBeRead() {
    // Visa alone would give a one-folder list, but the missing Signature answer must make the
    // whole result null.
    FakeIxbusConnectorService service = service("Visa,Signature");
    service.answers.put(EMIS + "Visa", folders("Visa", "v1", "2024-01-01T10:00:00"));
    // No answer for EMIS + "Signature".

    assertNull(service.getUserFolders("john"), "a partial list would hide folders without saying so");
  }
}
