package stubs.servers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the Viva Engage (Yammer) messages API. Answers the two calls that VivaService
 * makes, GET /api/v1/messages/in_group/{groupId}.json (limit, older_than, threaded: only the
 * threads' first messages) and GET /api/v1/messages/in_thread/{threadId}.json (older_than, pages of
 * 20), newest first, from the messages of a JSON file read at start: [{"id", "group", "thread",
 * "sender", "body"}]. Every call must carry the bearer token given at start.
 * <p>
 * Usage: VivaEngageServer port token messages.json
 */
public final class VivaEngageServer {

  static final int THREAD_PAGE = 20;

  private VivaEngageServer() {
  }

  public static void main(String[] args) throws IOException {
    HttpServer server = start(Integer.parseInt(args[0]), args[1], Path.of(args[2]));
    System.out.println("Viva Engage stand-in on http://127.0.0.1:" + server.getAddress().getPort());
  }

  public static HttpServer start(int port, String token, Path messagesFile) throws IOException {
    JSONArray messages = new JSONArray(Files.readString(messagesFile));
    HttpServer server = Http.server(port);
    server.createContext("/api/v1/messages/", exchange -> {
      if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
        Http.json(exchange, 401, new JSONObject().put("error", "unauthorized"));
        return;
      }
      String[] path = exchange.getRequestURI().getPath().substring("/api/v1/messages/".length()).split("/");
      Map<String, String> query = Http.query(exchange);
      if (path.length != 2 || !path[1].endsWith(".json")) {
        Http.json(exchange, 404, new JSONObject().put("error", "not found"));
        return;
      }
      String id = path[1].substring(0, path[1].length() - ".json".length());
      Predicate<JSONObject> selected;
      int limit;
      if (path[0].equals("in_group")) {
        // Only "true" keeps the thread starters; Yammer's threaded=extended, which adds each
        // thread's latest replies, here returns every message of the group.
        boolean threaded = "true".equals(query.get("threaded"));
        selected = message -> message.get("group").toString().equals(id)
            && (!threaded || message.get("thread").toString().equals(message.get("id").toString()));
        limit = Integer.parseInt(query.getOrDefault("limit", String.valueOf(THREAD_PAGE)));
      } else if (path[0].equals("in_thread")) {
        selected = message -> message.get("thread").toString().equals(id);
        limit = THREAD_PAGE;
      } else {
        Http.json(exchange, 404, new JSONObject().put("error", "not found"));
        return;
      }
      long olderThan = Long.parseLong(query.getOrDefault("older_than", String.valueOf(Long.MAX_VALUE)));
      List<JSONObject> page = new ArrayList<>();
      for (int i = 0; i < messages.length(); i++) {
        JSONObject message = messages.getJSONObject(i);
        if (message.getLong("id") < olderThan && selected.test(message)) {
          page.add(message);
        }
      }
      page.sort(Comparator.comparingLong((JSONObject message) -> message.getLong("id")).reversed());
      JSONArray answer = new JSONArray();
      page.stream().limit(limit).forEach(message -> answer.put(new JSONObject().put("id", message.getLong("id"))
                                                                              .put("group_id", message.get("group"))
                                                                              .put("thread_id", message.getLong("thread"))
                                                                              .put("sender_id", message.get("sender"))
                                                                              .put("body", new JSONObject().put("plain", message.getString("body")))));
      // Each message carries only id, group_id, thread_id, sender_id and body.plain; Yammer's
      // answer also carries references and a meta object (older_available), which this stub leaves
      // out.
      Http.json(exchange, 200, new JSONObject().put("messages", answer));
    });
    server.start();
    return server;
  }
}
