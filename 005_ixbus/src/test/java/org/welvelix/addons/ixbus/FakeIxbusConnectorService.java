/*
 * Simulates the ixbus server for the connector tests. Each GET is answered from canned JSON looked
 * up by path prefix, every POST gets a fixed token payload, and user emails come from a map. Tests
 * fill answers and emails, call the inherited service methods, then check the recorded paths and
 * the GET counters.
 */
package org.welvelix.addons.ixbus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.welvelix.container.xml.InitParams;
import org.welvelix.container.xml.ValueParam;
import org.json.JSONObject;

class FakeIxbusConnectorService extends IxbusConnectorService {

  static final String SERVER_URL = "https://ixbus.example";

  /**
   * Canned JSON bodies keyed by path prefix, the part of the URL after SERVER_URL.
   */
  final Map<String, String> answers = new ConcurrentHashMap<>();

  final Map<String, String> emails = new ConcurrentHashMap<>();

  final List<String> requested = Collections.synchronizedList(new ArrayList<>());

  volatile int gets;
  volatile int backgroundGets;

  FakeIxbusConnectorService() {
    super(params(null), null);
  }

  FakeIxbusConnectorService(String folderStatuses) {
    super(params(folderStatuses), null);
  }

  private static InitParams params(String folderStatuses) {
    InitParams params = new InitParams();
    // Without folderStatuses the parameter is left out entirely, so the service runs with whatever
    // it uses when none is given.
    String[][] values = folderStatuses == null
        ? new String[][] { { "serverUrl", SERVER_URL }, { "apiKey", "key" } }
        : new String[][] { { "serverUrl", SERVER_URL }, { "apiKey", "key" }, { "folderStatuses", folderStatuses } };
    for (String[] param : values) {
      ValueParam valueParam = new ValueParam();
      valueParam.setName(param[0]);
      valueParam.setValue(param[1]);
      params.addParameter(valueParam);
    }
    return params;
  }

  @Override
  JSONObject doGet(String url, String token, boolean background) throws IOException {
    gets++;
    if (background) {
      backgroundGets++;
    }
    String path = url.substring(SERVER_URL.length());
    requested.add(path);
    // the answer with the longest matching prefix wins
    String answer = answers.entrySet().stream()
                           .filter(entry -> path.startsWith(entry.getKey()))
                           .max(Comparator.comparingInt(e -> e.getKey().length()))
                           .map(Map.Entry::getValue)
                           .orElse(null);
    // A path with no matching prefix fails the way an unreachable server would, which is how tests
    // make a call fail.
    if (answer == null) {
      throw new IOException("Read timed out");
    }
    return new JSONObject(answer);
  }

  @Override
  JSONObject doPost(String url, String token) {
    return new JSONObject().put("payload", "token");
  }

  @Override
  String findUserEmail(String username) {
    return emails.get(username);
  }

}
