package stubs.servers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for a Bonita server's REST API. Answers the calls that BonitaService makes: POST
 * /bonita/loginservice (username, password: a session cookie JSESSIONID and an X-Bonita-API-Token
 * cookie, 401 for wrong credentials), then, with that session and the token in the
 * X-Bonita-API-Token header, GET /bonita/API/system/session/unusedid (the session's user) and GET
 * /bonita/API/bpm/humanTask?p=&amp;c=&amp;f=state=ready&amp;f=user_id= (the human tasks that match
 * every filter), from the users and tasks of a JSON file read at start: {"users": [{"id",
 * "userName", "password"}], "tasks": [{"id", "name", "caseId", "dueDate", "state", "user_id"}]}.
 * <p>
 * Usage: BonitaServer port data.json
 */
public final class BonitaServer {

  private BonitaServer() {
  }

  public static void main(String[] args) throws IOException {
    HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
    System.out.println("Bonita stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/bonita");
  }

  public static HttpServer start(int port, Path dataFile) throws IOException {
    JSONObject data = new JSONObject(Files.readString(dataFile));
    Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
    HttpServer server = Http.server(port);
    server.createContext("/bonita/loginservice", exchange -> {
      Map<String, String> form;
      try (InputStream body = exchange.getRequestBody()) {
        form = Http.form(new String(body.readAllBytes(), StandardCharsets.UTF_8));
      }
      JSONArray users = data.getJSONArray("users");
      for (int i = 0; i < users.length(); i++) {
        JSONObject user = users.getJSONObject(i);
        if (user.getString("userName").equals(form.get("username")) && user.getString("password").equals(form.get("password"))) {
          String session = UUID.randomUUID().toString();
          sessions.put(session, new JSONObject().put("user", user).put("token", UUID.randomUUID().toString()));
          exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/bonita");
          exchange.getResponseHeaders().add("Set-Cookie", "X-Bonita-API-Token=" + sessions.get(session).getString("token") + "; Path=/bonita");
          Http.send(exchange, 204, "text/plain", "");
          return;
        }
      }
      Http.send(exchange, 401, "text/plain", "");
    });
    server.createContext("/bonita/API/", exchange -> {
      JSONObject session = session(exchange, sessions);
      if (session == null) {
        Http.json(exchange, 401, new JSONObject().put("message", "not signed in"));
        return;
      }
      JSONObject user = session.getJSONObject("user");
      String path = exchange.getRequestURI().getPath();
      if (path.equals("/bonita/API/system/session/unusedid")) {
        Http.json(exchange, 200, new JSONObject().put("user_id", user.getString("id")).put("user_name", user.getString("userName")));
      } else if (path.equals("/bonita/API/bpm/humanTask")) {
        int page = 0;
        int count = 10;
        List<String[]> filters = new ArrayList<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
          String[] nameAndValue = URLDecoder.decode(pair, StandardCharsets.UTF_8).split("=", 2);
          switch (nameAndValue[0]) {
          case "p" -> page = Integer.parseInt(nameAndValue[1]);
          case "c" -> count = Integer.parseInt(nameAndValue[1]);
          case "f" -> filters.add(nameAndValue[1].split("=", 2));
          default -> {
            // other parameters change nothing here
          }
          }
        }
        JSONArray tasks = data.getJSONArray("tasks");
        JSONArray found = new JSONArray();
        for (int i = 0; i < tasks.length(); i++) {
          JSONObject task = tasks.getJSONObject(i);
          if (filters.stream().allMatch(filter -> filter[1].equals(task.optString(filter[0])))) {
            found.put(task);
          }
        }
        JSONArray answer = new JSONArray();
        for (int i = page * count; i < Math.min(found.length(), (page + 1) * count); i++) {
          answer.put(found.get(i));
        }
        Http.json(exchange, 200, answer);
      } else {
        Http.json(exchange, 404, new JSONObject().put("message", "not found"));
      }
    });
    server.start();
    return server;
  }

  /** The session of the request's JSESSIONID cookie, if the request carries its token. */
  private static JSONObject session(HttpExchange exchange, Map<String, JSONObject> sessions) {
    String cookies = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
    for (String cookie : cookies.split(";\\s*")) {
      if (cookie.startsWith("JSESSIONID=")) {
        JSONObject session = sessions.get(cookie.substring("JSESSIONID=".length()));
        return session != null && session.getString("token").equals(exchange.getRequestHeaders().getFirst("X-Bonita-API-Token")) ? session : null;
      }
    }
    return null;
  }
}
