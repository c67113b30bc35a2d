package org.welvelix.addons.ixbus.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.welvelix.addons.ixbus.entity.DocumentEntity;
import org.welvelix.addons.ixbus.entity.StepEntity;
import org.welvelix.services.log.ExoLogger;
import org.welvelix.services.log.Log;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Maps IXBUS JSON documents into {@link DocumentEntity} model objects.
 * <p>
 * A folder that cannot be read is skipped instead of failing the whole listing.
 */
public final class IxbusDocumentMapper {

  private static final Log LOG = ExoLogger.getLogger(IxbusDocumentMapper.class);

  private IxbusDocumentMapper() {
  }

  /**
   * Maps the IXBUS folders that match the given filter, in reverse array order, skipping unreadable folders.
   *
   * @param folders   IXBUS folders
   * @param serverUrl IXBUS server used to build the target URL
   * @param filter    filter applied to each folder before mapping
   * @return the mapped documents
   */
  public static List<DocumentEntity> toDocumentEntities(JSONArray folders, String serverUrl,
                                                          Predicate<JSONObject> filter) {
    // The array length is an upper bound, since non-object and filtered-out entries are dropped.
    List<DocumentEntity> result = new ArrayList<>(folders.length());
    // The JSON array is traversed in reverse order.
    for (int i = folders.length() - 1; i >= 0; i--) {
      // Entries that are not JSON objects come back as null and are skipped without logging.
      JSONObject folder = folders.optJSONObject(i);
      if (folder == null) {
        continue;
      }
      // The filter runs inside the try, so an exception it throws skips only this folder, like a
      // mapping failure.
      try {
        if (filter.test(folder)) {
          result.add(toDocumentEntity(folder, serverUrl));
        }
      } catch (RuntimeException e) {
        LOG.warn("Ixbus folder with identifiant={} cannot be read, it is skipped", folder.optString("identifiant", null), e);
      }
    }
    return result;
  }

  public static DocumentEntity toDocumentEntity(JSONObject folder, String serverUrl) {
    DocumentEntity document = new DocumentEntity();

    // A missing "identifiant" throws here; the list mapping catches it and skips the folder.
    document.setId(folder.getString("identifiant"));
    document.setName(optString(folder, "nom"));

    String action = optString(folder, "actionAttendue");
    // Action and target URL are set together or not at all; the URL is the server URL followed by
    // "/parapheur/" and the action.
    if (action != null) {
      document.setAction(action);
      document.setTargetUrl(serverUrl + "/parapheur/" + action);
    }

    document.setCreationDate(optString(folder, "dateCreation"));
    document.setStatus(optString(folder, "statut"));
    document.setDueDate(optString(folder, "dateLimite"));

    JSONObject referent = folder.optJSONObject("referent");
    if (referent != null) {
      document.setReferentFirstName(optString(referent, "prenom"));
      document.setReferentLastName(optString(referent, "nom"));
    }

    JSONObject nature = folder.optJSONObject("nature");
    if (nature != null) {
      document.setNature(optString(nature, "nom"));
    }

    JSONObject etape = folder.optJSONObject("etapeEnCours");
    if (etape != null) {
      StepEntity step = new StepEntity();
      step.setIdentifiant(optString(etape, "identifiantCible"));
      JSONObject cible = etape.optJSONObject("cible");
      if (cible != null) {
        step.setLibelle(optString(cible, "libelle"));
      }
      step.setStatut(optString(etape, "type"));
      step.setDateEnAttente(optString(etape, "dateEnAttente"));
      document.setStepEnAttente(step);
    }

    return document;
  }

  /**
   * An absent key or JSON null gives null; any other value becomes its toString form, so the
   * number 42 yields "42".
   */
  private static String optString(JSONObject object, String key) {
    return object.has(key) && !object.isNull(key) ? object.get(key).toString() : null;
  }
}
