/*
 * Every view and resource reads the membership list again from SettingService, where it is kept as
 * one JSON array string under a fixed scope and key. When nothing is stored, the list is the
 * single default membership. add and delete change a fresh copy of that list and write it back
 * whole only when it changed. resetToDefaults removes the stored value, so the default applies
 * again. The resources answer with the resulting list as JSON, and index renders the list into its
 * template.
 */
package org.welvelix.addons.spacesadministration.portlet;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.inject.Inject;
import javax.inject.Provider;

import juzu.Path;
import juzu.Resource;
import juzu.Response;
import juzu.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.welvelix.addons.spacesadministration.portlet.templates.index;
import org.welvelix.commons.api.settings.SettingService;

/**
 * Administers the memberships (type:/group) whose members may create spaces. The list is kept in
 * the portal's settings store; without one, the portal's users may.
 */
public class SpacesAdministrationController {

  /**
   * The scope and key are joined to locate the single stored JSON array string.
   */
  static final String SETTINGS_SCOPE = "spaces.administration";

  static final String SPACES_CREATORS = "spacesCreatorsMemberships";

  /**
   * This is read only while nothing is stored. The first add or delete saves the whole list,
   * default included. Deleting the default first therefore stores [], which is not null, so the
   * default stays gone until resetToDefaults.
   */
  static final List<String> DEFAULT_MEMBERSHIPS = List.of("*:/platform/users");

  @Inject
  SettingService settingService;

  @Inject
  Provider<ResourceBundle> bundle;

  @Inject
  @Path("index.gtmpl")
  index indexTemplate;

  @View
  public Response.Content index() {
    return indexTemplate.with().set("memberships", memberships()).ok();
  }

  @Resource
  public Response.Content getMemberships() {
    return json(memberships());
  }

  /** A membership that is already there is not added twice. */
  @Resource
  public Response.Content add(String membership) {
    List<String> memberships = memberships();
    // The value is trimmed before both the duplicate check and the add, so " *:/spaces/a " and
    // "*:/spaces/a" count as one. Null or blank input writes nothing and only returns the current
    // list.
    if (membership != null && !membership.isBlank() && !memberships.contains(membership.trim())) {
      memberships.add(membership.trim());
      settingService.set(SETTINGS_SCOPE, SPACES_CREATORS, new JSONArray(memberships).toString());
    }
    return json(memberships);
  }

  @Resource
  public Response.Content delete(String membership) {
    List<String> memberships = memberships();
    // Unlike add, this matches the exact string with no trimming. A membership that is not in the
    // list writes nothing. Removing the last one stores an empty array.
    if (memberships.remove(membership)) {
      settingService.set(SETTINGS_SCOPE, SPACES_CREATORS, new JSONArray(memberships).toString());
    }
    return json(memberships);
  }

  @Resource
  public Response.Content resetToDefaults() {
    settingService.remove(SETTINGS_SCOPE, SPACES_CREATORS);
    return json(memberships());
  }

  /** The portlet's texts in the user's language. */
  @Resource
  public Response.Content getI18n() {
    ResourceBundle texts = bundle.get();
    JSONObject i18n = new JSONObject();
    // ResourceBundle.keySet also includes the keys of parent bundles, so texts that fall back to a
    // parent are sent too.
    texts.keySet().forEach(key -> i18n.put(key, texts.getString(key)));
    return Response.ok(i18n.toString()).withMimeType("application/json");
  }

  /**
   * Builds a new ArrayList on each call, so add and delete can change it freely. Every element of
   * the stored array must be a string, as add writes them.
   */
  private List<String> memberships() {
    String saved = settingService.get(SETTINGS_SCOPE, SPACES_CREATORS);
    List<String> memberships = new ArrayList<>();
    (saved == null ? new JSONArray(DEFAULT_MEMBERSHIPS) : new JSONArray(saved)).forEach(membership -> memberships.add((String) membership));
    return memberships;
  }

  private static Response.Content json(List<String> memberships) {
    return Response.ok(new JSONArray(memberships).toString()).withMimeType("application/json");
  }
}
