/*
 * Lists four demo users and creates the missing ones through the organization service, and offers
 * a form that creates a single user of one's own. The index view chooses one of two categories and
 * renders the navigation into a string that the chosen page embeds. elements, start and save are
 * resources that answer JSON. Whether a demo user counts as populated is decided by looking the
 * name up on each call, so the controller keeps no state between requests.
 */
package org.welvelix.addons.populator.portlet.populator;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import juzu.Path;
import juzu.Resource;
import juzu.Response;
import juzu.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.welvelix.addons.populator.bean.Default;
import org.welvelix.addons.populator.portlet.populator.templates.custom;
import org.welvelix.addons.populator.portlet.populator.templates.index;
import org.welvelix.addons.populator.portlet.populator.templates.nav;
import org.welvelix.services.organization.OrganizationService;
import org.welvelix.services.organization.User;

/**
 * Populates the portal with demo data. Its elements are the demo users of {@link Default}, each
 * created through the organization service; the custom category creates a user of one's own.
 */
public class PopulatorApplication {

  static final String USERS = "users";

  static final String CUSTOM = "custom";

  @Inject
  OrganizationService organizationService;

  @Inject
  @Path("index.gtmpl")
  index indexTemplate;

  @Inject
  @Path("nav.gtmpl")
  nav navTemplate;

  @Inject
  @Path("custom.gtmpl")
  custom customTemplate;

  @View
  public Response.Content index(String category) {
    // Any category other than custom, null included, falls back to users.
    String chosen = CUSTOM.equals(category) ? CUSTOM : USERS;
    // The nav template is rendered to a string first, so that either page embeds the same
    // navigation with the chosen tab.
    String navigation = navTemplate.with().set("category", chosen).renderTo(new StringBuilder()).toString();
    if (CUSTOM.equals(chosen)) {
      return customTemplate.with().set("nav", navigation).ok();
    }
    // toList turns the JSON array into plain lists and maps that the template can iterate.
    return indexTemplate.with().set("nav", navigation).set("elements", listElements().toList()).ok();
  }

  /** The elements, their category and whether they are populated, as JSON. */
  @Resource
  public Response.Content elements() {
    return json(listElements());
  }

  /** Populates the elements whose name holds the filter, all of them without one. */
  @Resource
  public Response.Content start(String filter) {
    JSONArray done = new JSONArray();
    for (String name : names()) {
      // A null or blank filter selects every name. Otherwise the trimmed filter must occur
      // anywhere in the name, case-sensitively, so mar selects mary.
      if (filter == null || filter.isBlank() || name.contains(filter.trim())) {
        boolean populated = organizationService.findUserByName(name) != null;
        if (!populated) {
          User user = new User(name);
          // The first name is the user name with its first letter upper-cased, so mary gives Mary.
          user.setFirstName(name.substring(0, 1).toUpperCase(Locale.ROOT) + name.substring(1));
          user.setLastName("Demo");
          user.setEmail(name + "@acme.example");
          organizationService.createUser(user);
        }
        // The result reports the state before this call: a user that already existed gets already
        // populated, and one made here gets created.
        done.put(new JSONObject().put("name", name).put("result", populated ? "already populated" : "created"));
      }
    }
    return json(done);
  }

  /** Creates a user of one's own: first and last name from the full name, the language in the profile. */
  @Resource
  public Response.Content save(String username, String fullname, String language) {
    // 400 for a missing or blank name, before any lookup.
    if (username == null || username.isBlank()) {
      return message(400, "A user name is needed.");
    }
    String name = username.trim();
    // 409 when the name is taken, so save never replaces an existing user.
    if (organizationService.findUserByName(name) != null) {
      return message(409, "The user " + name + " already exists.");
    }
    // Splits at the first run of whitespace into at most two parts. Zoe Lambert gives Zoe and
    // Lambert; Anna Maria Lopez gives Anna and Maria Lopez. A missing or blank full name gives one
    // empty part, so both names end up empty.
    String[] names = (fullname == null ? "" : fullname.trim()).split("\\s+", 2);
    User user = new User(name);
    user.setFirstName(names[0]);
    user.setLastName(names.length > 1 ? names[1] : "");
    organizationService.createUser(user);
    // The language is stored only when given, trimmed, under the user.language profile attribute.
    if (language != null && !language.isBlank()) {
      organizationService.setProfileAttribute(name, "user.language", language.trim());
    }
    return message(200, "The user " + name + " is created.");
  }

  private static List<String> names() {
    Default defaults = new Default();
    // This fixed order is the order of both the listed elements and the start results.
    return List.of(defaults.getMary(), defaults.getJames(), defaults.getRobert(), defaults.getUser());
  }

  private JSONArray listElements() {
    JSONArray elements = new JSONArray();
    // populated is true when the organization service finds a user of that name at the time of the
    // call.
    names().forEach(name -> elements.put(new JSONObject().put("name", name)
                                                         .put("category", USERS)
                                                         .put("populated", organizationService.findUserByName(name) != null)));
    return elements;
  }

  private static Response.Content message(int status, String message) {
    // Wraps the text under a message key and sends it with the given status.
    return Response.content(status, new JSONObject().put("message", message).toString()).withMimeType("application/json");
  }

  private static Response.Content json(JSONArray json) {
    return Response.ok(json.toString()).withMimeType("application/json");
  }
}
