/*
 * Keeps every favorite in one JSON array string under a single preference key. Each call parses
 * that string afresh. Add and delete build the new array, write it back, store the preferences and
 * answer with the list read back. The uuid given when a favorite is created is the only thing
 * delete matches on.
 */
package org.welvelix.addons.portlets.favorites;

import java.util.UUID;

import javax.inject.Inject;
import javax.portlet.PortletPreferences;

import juzu.Path;
import juzu.Resource;
import juzu.Response;
import juzu.View;
import juzu.template.Template;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's favorite links, kept in the portlet's preferences, each with a title, an url and a
 * generated uuid.
 */
public class Controller {

  static final String FAVORITES = "favorites";

  @Inject
  PortletPreferences preferences;

  @Inject
  @Path("index.gtmpl")
  Template indexTemplate;

  @View
  public Response.Render index() {
    return indexTemplate.with().set("favorites", favorites().toList()).ok();
  }

  @Resource
  public Response.Content getFavorites() {
    return Response.ok(favorites().toString()).withMimeType("application/json");
  }

  @Resource
  public Response.Content addFavorite(String title, String url) throws Exception {
    JSONArray favorites = favorites();
    // The new favorite goes at the end, with a random uuid, so that favorites with the same title
    // or url can still be deleted one by one.
    favorites.put(new JSONObject().put("uuid", UUID.randomUUID().toString()).put("title", title).put("url", url));
    return save(favorites);
  }

  @Resource
  public Response.Content deleteFavorite(String uuid) throws Exception {
    // Keeps each favorite whose uuid differs from the one given. An unknown uuid leaves the list
    // unchanged, and every entry with that uuid is dropped.
    JSONArray favorites = new JSONArray();
    favorites().forEach(favorite -> {
      if (!((JSONObject) favorite).getString("uuid").equals(uuid)) {
        favorites.put(favorite);
      }
    });
    return save(favorites);
  }

  private JSONArray favorites() {
    // An unset preference reads as an empty array.
    return new JSONArray(preferences.getValue(FAVORITES, "[]"));
  }

  private Response.Content save(JSONArray favorites) throws Exception {
    preferences.setValue(FAVORITES, favorites.toString());
    // setValue alone is not persisted: store writes the change. The answer is then read back from
    // the preferences.
    preferences.store();
    return getFavorites();
  }
}
