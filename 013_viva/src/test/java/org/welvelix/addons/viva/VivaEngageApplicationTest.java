/*
 * Starts a local VivaEngageServer with one accepted token and a messages file, then boots
 * VivaEngageApplication pointed at it, and posts forms to its /viva-engage/rest/viva endpoints.
 * The tests cover paging through a group's messages and counting replies. They also check that a
 * wrong token gives 400 for messages and a count of 0 for replies, many times over, without
 * blocking later good calls.
 */
package org.welvelix.addons.viva;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

import com.sun.net.httpserver.HttpServer;

import stubs.servers.VivaEngageServer;

class VivaEngageApplicationTest {

  private static HttpServer viva;

  private static ConfigurableApplicationContext context;

  @BeforeAll
  static void start() throws Exception {
    // Port 0 makes the system choose a free port. The application is then given that actual port,
    // so this server has to start first.
    viva = VivaEngageServer.start(0, "token-alice", Path.of("../stubs/servers/data/viva-messages.json"));
    // Port 0 lets the application take a free port as well, and send later finds that port through
    // local.server.port.
    context = new SpringApplicationBuilder(VivaEngageApplication.class).run("--server.port=0", "--server.servlet.context-path=/viva-engage",
        "--exo.viva.server.url=http://127.0.0.1:" + viva.getAddress().getPort());
  }

  @AfterAll
  static void stop() {
    context.close();
    viva.stop(0);
  }

  private static JSONObject post(String path, String form) throws Exception {
    return new JSONObject(send(path, form).body());
  }

  private static HttpResponse<String> send(String path, String form) throws Exception {
    // The URL uses the port the application actually bound. The ten-second timeout stops a stuck
    // call from hanging the test.
    HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + context.getEnvironment().getProperty("local.server.port")
        + "/viva-engage/rest/viva/" + path)).header("Content-Type", "application/x-www-form-urlencoded").timeout(Duration.ofSeconds(10))
        .POST(HttpRequest.BodyPublishers.ofString(form)).build();
    return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
  }

  @Test
  void readsAGroupPageThenTheOlderOne() throws Exception {
    JSONArray newest = post("messages", "token=token-alice&groupId=g1&limit=2").getJSONArray("messages");
    assertEquals(2, newest.length());
    assertEquals(3, newest.getJSONObject(0).getInt("id"));
    // olderThan=2 with the same limit asks for the page before id 2, and the first message
    // returned has id 1.
    JSONArray older = post("messages", "token=token-alice&groupId=g1&limit=2&olderThan=2").getJSONArray("messages");
    assertEquals(1, older.getJSONObject(0).getInt("id"));
  }

  @Test
  void countsTheRepliesAcrossPages() throws Exception {
    // Thread 1 has 44 replies in total. A wrong token yields a count of 0 rather than an error
    // status.
    assertEquals(44, post("countComments", "token=token-alice&threadId=1").getInt("count"));
    assertEquals(0, post("countComments", "token=wrong&threadId=1").getInt("count"));
  }

  @Test
  void answersRefusedCallsWithoutHoldingTheirConnections() throws Exception {
    // more refused calls than the client's pool holds connections
    for (int i = 0; i <= 50; i++) {
      // The loop runs 51 rounds, i from 0 to 50 inclusive, with two refused calls each, so 102 in
      // all.
      assertEquals(400, send("messages", "token=wrong&groupId=g1&limit=2").statusCode());
      assertEquals(0, post("countComments", "token=wrong&threadId=1").getInt("count"));
    }
    // This good call must still succeed after all the refused ones.
    assertEquals(44, post("countComments", "token=token-alice&threadId=1").getInt("count"));
  }
}
