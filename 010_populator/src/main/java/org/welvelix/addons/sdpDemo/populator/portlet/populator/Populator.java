/*
 * Reads the scenario list from scenarios.json next to this class on every call, with no cache, and
 * uses it for the view, the elements resource and populate. populate takes the first scenario with
 * the given name and creates each of its users that the organization service does not know yet. It
 * answers a JSON report with one line per user; an unknown name gets 404.
 */
package org.welvelix.addons.sdpDemo.populator.portlet.populator;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.inject.Inject;

import juzu.Path;
import juzu.Resource;
import juzu.Response;
import juzu.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.welvelix.addons.sdpDemo.populator.portlet.populator.templates.index;
import org.welvelix.services.organization.OrganizationService;
import org.welvelix.services.organization.User;

/**
 * Populates the portal with the data of a scenario, read from scenarios.json: a name, a
 * description, and the users it creates.
 */
public class Populator {

  @Inject
  OrganizationService organizationService;

  @Inject
  @Path("index.gtmpl")
  index indexTemplate;

  @View
  public Response.Content index() throws IOException {
    // toList turns the parsed JSON into lists and maps that the template can iterate.
    return indexTemplate.with().set("scenarios", scenarios().toList()).ok();
  }

  /** The scenarios and the users each one creates. */
  @Resource
  public Response.Content elements() throws IOException {
    return Response.ok(scenarios().toString()).withMimeType("application/json");
  }

  /** Creates the users of the scenario that do not exist yet, and says what it did. */
  @Resource
  public Response.Content populate(String scenarioName) throws IOException {
    JSONArray scenarios = scenarios();
    for (int i = 0; i < scenarios.length(); i++) {
      JSONObject scenario = scenarios.getJSONObject(i);
      // The first scenario with the name wins; a null name matches none and ends in 404.
      if (scenario.getString("name").equals(scenarioName)) {
        JSONArray done = new JSONArray();
        JSONArray users = scenario.getJSONArray("users");
        for (int j = 0; j < users.length(); j++) {
          JSONObject entry = users.getJSONObject(j);
          String userName = entry.getString("userName");
          // Existing users are left as they are, so running a scenario twice creates nothing new
          // and reports already exists for each user.
          if (organizationService.findUserByName(userName) == null) {
            User user = new User(userName);
            // Each entry needs firstName, lastName and email. getString throws when one is
            // missing, and users created before that entry remain.
            user.setFirstName(entry.getString("firstName"));
            user.setLastName(entry.getString("lastName"));
            user.setEmail(entry.getString("email"));
            organizationService.createUser(user);
            done.put("user " + userName + " created");
          } else {
            done.put("user " + userName + " already exists");
          }
        }
        // For a scenario with users a and b where b already exists, the answer is the scenario
        // name with done holding user a created and user b already exists.
        return json(200, new JSONObject().put("scenario", scenarioName).put("done", done));
      }
    }
    return json(404, new JSONObject().put("error", "There is no scenario named " + scenarioName));
  }

  private static JSONArray scenarios() throws IOException {
    // The name is resolved relative to this class's package.
    try (InputStream in = Populator.class.getResourceAsStream("scenarios.json")) {
      // The bytes are decoded as UTF-8 and must hold a top-level JSON array.
      return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
  }

  private static Response.Content json(int status, JSONObject json) {
    return Response.content(status, json.toString()).withMimeType("application/json");
  }
}
