package org.welvelix.addons.ixbus.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.welvelix.addons.ixbus.entity.DocumentEntity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class IxbusDocumentMapperTest {

  private static final String SERVER_URL = "https://ixbus.example";

  /**
   * Every folder built here shares the same dateCreation, so ordering among them rests on ties.
   */
  private static JSONObject fullFolder(String id, String statut) {
    return new JSONObject().put("identifiant", id).put("nom", "Folder " + id)
        .put("actionAttendue", "signer").put("dateCreation", "2026-09-01T10:00:00").put("statut", statut)
        .put("dateLimite", "2026-09-10T10:00:00")
        .put("referent", new JSONObject().put("prenom", "Jane").put("nom", "Doe"))
        .put("nature", new JSONObject().put("nom", "Arrêté"))
        .put("etapeEnCours", new JSONObject().put("identifiantCible", "u1")
            .put("cible", new JSONObject().put("identifiant", "u1").put("libelle", "Maire"))
            .put("type", "Signature").put("dateEnAttente", "2026-09-01T11:00:00"));
  }

  @Test
  void mapsEveryField() {
    DocumentEntity document = IxbusDocumentMapper.toDocumentEntity(fullFolder("1", "Signature"),
        "https://ixbus.example");

    assertEquals("1", document.getId());
    assertEquals("Folder 1", document.getName());
    assertEquals("signer", document.getAction());
    assertEquals("https://ixbus.example/parapheur/signer", document.getTargetUrl());
    assertEquals("Signature", document.getStatus());
    // The due date comes from dateLimite, not dateCreation.
    assertEquals("2026-09-10T10:00:00", document.getDueDate());
    assertEquals("Jane", document.getReferentFirstName());
    assertEquals("Doe", document.getReferentLastName());
    // The nature is read from nature.nom, and non-ASCII text passes through unchanged.
    assertEquals("Arrêté", document.getNature());
    // The pending step comes from etapeEnCours: its libelle is read from the nested cible, and its
    // date from dateEnAttente.
    assertEquals("u1", document.getStepEnAttente().getIdentifiant());
    assertEquals("2026-09-01T11:00:00", document.getStepEnAttente().getDateEnAttente());
    assertEquals("Maire", document.getStepEnAttente().getLibelle());
  }

  @Test
  void mapsFolderWithoutOptionalFields() {
    // referent and etapeEnCours are explicit JSON nulls rather than absent keys, while nom and
    // nature are missing entirely; both must map to null.
    JSONObject folder = new JSONObject().put("identifiant", "2").put("statut", "Signature")
        .put("referent", JSONObject.NULL).put("etapeEnCours", JSONObject.NULL);

    DocumentEntity document = IxbusDocumentMapper.toDocumentEntity(folder, "https://ixbus.example");

    assertEquals("2", document.getId());
    assertNull(document.getName());
    assertNull(document.getReferentFirstName());
    assertNull(document.getNature());
    assertNull(document.getStepEnAttente());
    // Without actionAttendue no target URL is built, even though a server URL is given.
    assertNull(document.getTargetUrl());
  }

  /** A folder without identifiant is skipped: it never takes the whole list down. */
  @Test
  void skipsUnreadableFolderAndKeepsTheOthersMostRecentFirst() {
    // The middle folder has no identifiant and must be dropped.
    JSONArray folders = new JSONArray().put(fullFolder("1", "Signature"))
        .put(new JSONObject().put("nom", "no identifiant")).put(fullFolder("3", "Visa"));

    List<DocumentEntity> documents = IxbusDocumentMapper.toDocumentEntities(folders, "https://ixbus.example", folder -> true);

    // Folders 1 and 3 have equal dates, yet 3 comes first, so ties come out in reverse of array
    // order.
    assertEquals(java.util.List.of("3", "1"),
        documents.stream().map(DocumentEntity::getId).toList());
  }

  @Test
  void appliesTheFilter() {
    // The predicate receives the raw JSON folder, so it can filter on statut before mapping.
    JSONArray folders = new JSONArray().put(fullFolder("1", "Signature")).put(fullFolder("2", "Cloture"));

    List<DocumentEntity> documents = IxbusDocumentMapper.toDocumentEntities(folders, "https://ixbus.example",
            folder -> !"Cloture".equals(folder.optString("statut")));

    assertEquals(1, documents.size());
    assertEquals("1", documents.get(0).getId());
    // An empty array yields an empty list, not null.
    assertTrue(IxbusDocumentMapper.toDocumentEntities(new JSONArray(), "https://ixbus.example", folder -> true).isEmpty());
  }
}
