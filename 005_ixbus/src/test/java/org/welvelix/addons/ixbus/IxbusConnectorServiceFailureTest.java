/*
 * Checks how the connector service reports ixbus failures through FakeIxbusConnectorService.
 * User-facing reads return null when a request fails and an empty list when the user has no ixbus
 * account. Job reads return null for the whole user list, or per failing user for pending folders.
 * Only job calls go out as background requests with the job read timeout.
 */
package org.welvelix.addons.ixbus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.welvelix.addons.ixbus.entity.DocumentEntity;
import org.junit.jupiter.api.Test;

class IxbusConnectorServiceFailureTest {

  /**
   * Canned answers: one ixbus user id-1 with john's email, an empty payload, and one folder f1 in
   * status Signature.
   */
  private static final String USER_FOUND = "{\"payload\":[{\"identifiant\":\"id-1\",\"email\":\"john@example.org\"}]}";
  private static final String NO_USER = "{\"payload\":[]}";
  private static final String FOLDERS = "{\"payload\":[{\"identifiant\":\"f1\",\"statut\":\"Signature\"}]}";

  @Test
  void foldersAndActionsAreNullWhenTheUserLookupFails() {
    FakeIxbusConnectorService service = new FakeIxbusConnectorService();
    service.emails.put("john", "john@example.org");
    // no matching answer: the lookup of the ixbus identifier fails

    assertNull(service.getUserFolders("john"));
    assertNull(service.getUserActions("john"));
  }

  @Test
  void foldersAndActionsAreNullWhenTheListFails() {
    FakeIxbusConnectorService service = new FakeIxbusConnectorService();
    service.emails.put("john", "john@example.org");
    // Only the user lookup prefix is answered, so the id-1 lookup succeeds and every folder
    // request throws.
    service.answers.put("/api/parapheur/v1/utilisateur?email=", USER_FOUND);
    // the requests by user identifier fail

    assertNull(service.getUserFolders("john"));
    assertNull(service.getUserActions("john"));
  }

  @Test
  void foldersAndActionsAreEmptyForAUserWithoutIxbusAccount() {
    FakeIxbusConnectorService service = new FakeIxbusConnectorService();
    service.emails.put("john", "john@example.org");
    service.answers.put("/api/parapheur/v1/utilisateur?email=", NO_USER);

    assertTrue(service.getUserFolders("john").isEmpty());
    // no account: no further request is sent for that user
    int gets = service.gets;
    // The GET counter was snapshotted just before this call; if getUserActions repeated the email
    // lookup, the counter would grow.
    assertTrue(service.getUserActions("john").isEmpty());
    assertEquals(gets, service.gets, "a user without account is not looked up again");
  }

  @Test
  void foldersAndActionsAreReadForAKnownUser() {
    FakeIxbusConnectorService service = new FakeIxbusConnectorService();
    service.emails.put("john", "john@example.org");
    service.answers.put("/api/parapheur/v1/utilisateur?email=", USER_FOUND);
    // The longest prefix wins. /dossier? serves the folder list, and /dossier/emis serves an empty
    // payload by default. The full emis query for id-1 in status Signature beats it with FOLDERS,
    // which the one expected action relies on.
    service.answers.put("/api/parapheur/v1/dossier?", FOLDERS);
    service.answers.put("/api/parapheur/v1/dossier/emis", NO_USER);
    service.answers.put("/api/parapheur/v1/dossier/emis?statutUtilisateur=redacteur&idUtilisateur=id-1&statut=Signature", FOLDERS);

    assertEquals(1, service.getUserFolders("john").size());
    assertEquals(1, service.getUserActions("john").size());
  }

  @Test
  void allUsersAreNullWhenIxbusFails() {
    // With no answer for the user list, the whole result is null, not an empty map.
    FakeIxbusConnectorService service = new FakeIxbusConnectorService();

    assertNull(service.getAllUsers());

    service.answers.put("/api/parapheur/v1/utilisateur", USER_FOUND);
    assertEquals("john@example.org", service.getAllUsers().get("id-1"));
  }

  @Test
  void pendingFoldersAreNullOnlyForTheUserThatFails() {
    FakeIxbusConnectorService service = new FakeIxbusConnectorService();
    // Only id-1 is answered; the id-2 request throws in doGet.
    service.answers.put("/api/parapheur/v1/dossier?idUtilisateur=id-1", FOLDERS);
    // no matching answer: the folders of id-2 can not be read

    Map<String, List<DocumentEntity>> folders = service.getPendingFolders(List.of("id-1", "id-2"));

    assertEquals(List.of("f1"), folders.get("id-1").stream().map(DocumentEntity::getId).toList());
    // A failing user stays in the map with a null value, so callers can tell it apart from a user
    // with no folders.
    assertTrue(folders.containsKey("id-2"));
    assertNull(folders.get("id-2"));
  }

  @Test
  void allUsersSkipsAUserWithoutEmail() {
    FakeIxbusConnectorService service = new FakeIxbusConnectorService();
    // Entries missing an identifiant or an email, or with a null email, are dropped; only id-3
    // keeps both.
    service.answers.put("/api/parapheur/v1/utilisateur",
                        "{\"payload\":[" + "{\"identifiant\":\"id-1\"}," + "{\"identifiant\":\"id-2\",\"email\":null},"
                            + "{\"email\":\"nobody@example.org\"}," + "{\"identifiant\":\"id-3\",\"email\":\"jane@example.org\"}" + "]}");

    assertEquals(Map.of("id-3", "jane@example.org"), service.getAllUsers());
  }

  @Test
  void onlyTheJobCallsUseTheJobTimeout() {
    FakeIxbusConnectorService service = new FakeIxbusConnectorService();
    service.emails.put("john", "john@example.org");
    service.answers.put("/api/parapheur/v1/utilisateur?email=", USER_FOUND);
    // This shorter prefix covers both the /dossier? and the /dossier/emis requests.
    service.answers.put("/api/parapheur/v1/dossier", FOLDERS);

    // the user calls are not background calls
    service.getUserFolders("john");
    service.getUserActions("john");
    assertEquals(0, service.backgroundGets);

    // the job calls are
    service.getPendingFolders(List.of("id-1"));
    assertEquals(1, service.backgroundGets);
    service.answers.put("/api/parapheur/v1/utilisateur", USER_FOUND);
    service.getAllUsers();
    assertEquals(2, service.backgroundGets);
  }

  @Test
  void jobRequestsCarryTheJobReadTimeout() {
    FakeIxbusConnectorService service = new FakeIxbusConnectorService();

    // newGet is not overridden: a background request sets a 300000 ms socket timeout, while a user
    // request has no request config at all.
    assertEquals(300000,
                 service.newGet("https://ixbus.example/api", "t", true).getConfig().getSocketTimeout());
    // the user requests keep the client default
    assertNull(service.newGet("https://ixbus.example/api", "t", false).getConfig(),
               "a user request keeps the client default");
  }

}
