package stubs.container;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.welvelix.services.organization.InMemoryOrganizationService;
import org.welvelix.services.organization.User;

/**
 * The users that a host gives the organization service stand-in, from a JSON file: [{"userName",
 * "password", "firstName", "lastName", "email", "memberships": ["member:/platform/users"]}].
 */
public final class UsersFile {

  private UsersFile() {
  }

  /** @return the password of each user, for the host's sign-in */
  public static Map<String, String> load(Path file, InMemoryOrganizationService organization) throws IOException {
    Map<String, String> passwords = new HashMap<>();
    JSONArray users = new JSONArray(Files.readString(file));
    for (int i = 0; i < users.length(); i++) {
      JSONObject entry = users.getJSONObject(i);
      User user = new User(entry.getString("userName"));
      user.setFirstName(entry.optString("firstName", null));
      user.setLastName(entry.optString("lastName", null));
      user.setEmail(entry.optString("email", null));
      organization.createUser(user);
      passwords.put(user.getUserName(), entry.optString("password", ""));
      JSONArray memberships = entry.optJSONArray("memberships");
      for (int j = 0; memberships != null && j < memberships.length(); j++) {
        organization.addMembership(user.getUserName(), memberships.getString(j));
      }
    }
    return passwords;
  }
}
