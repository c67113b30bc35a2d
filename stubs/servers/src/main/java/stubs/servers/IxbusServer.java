package stubs.servers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the IXBUS parapheur API. Answers the calls that IxbusConnectorService makes under
 * /api/parapheur/v1: POST token (the API key in the IXBUS_API header gives a token), then, with that
 * token in the same header, utilisateur, utilisateur?email=, dossier?idUtilisateur= (the folders
 * whose current step targets the user or one of the user's functions) and
 * dossier/emis?statutUtilisateur=redacteur&amp;idUtilisateur=&amp;statut= (the folders the user wrote,
 * in that statut), as {"payload": ...}. The data file is read again at each request, so that a run
 * can add a step: {"users": [{"identifiant", "email", "fonctions": [], "unreadable": true to make
 * the reading of the folders awaiting this user fail}], "folders": [{"identifiant", "nom",
 * "redacteur", "statut", "dateCreation", "actionAttendue", "etapeEnCours": {"typeCible":
 * "Utilisateur" or "Fonction", "identifiantCible", "dateEnAttente"}}]}.
 * <p>
 * Usage: IxbusServer port apiKey data.json
 */
public final class IxbusServer {

  private static final String API = "/api/parapheur/v1";

  private IxbusServer() {
  }

  public static void main(String[] args) throws IOException {
    HttpServer server = start(Integer.parseInt(args[0]), args[1], Path.of(args[2]));
    System.out.println("IXBUS stand-in on http://127.0.0.1:" + server.getAddress().getPort());
  }

  public static HttpServer start(int port, String apiKey, Path dataFile) throws IOException {
    Set<String> tokens = ConcurrentHashMap.newKeySet();
    HttpServer server = Http.server(port);
    server.createContext(API + "/token", exchange -> {
      if (!apiKey.equals(exchange.getRequestHeaders().getFirst("IXBUS_API"))) {
        Http.json(exchange, 401, new JSONObject().put("message", "unknown API key"));
        return;
      }
      String token = UUID.randomUUID().toString();
      tokens.add(token);
      Http.json(exchange, 200, new JSONObject().put("payload", token));
    });
    server.createContext(API + "/", exchange -> {
      if (!tokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("IXBUS_API")))) {
        Http.json(exchange, 401, new JSONObject().put("message", "unknown token"));
        return;
      }
      JSONObject data = new JSONObject(Files.readString(dataFile));
      String path = exchange.getRequestURI().getPath().substring(API.length());
      Map<String, String> query = Http.query(exchange);
      String user = query.get("idUtilisateur");
      JSONArray payload;
      if (path.equals("/utilisateur")) {
        payload = select(data.getJSONArray("users"), entry -> !query.containsKey("email") || query.get("email").equalsIgnoreCase(entry.optString("email")));
      } else if (path.equals("/dossier/emis")) {
        payload = select(data.getJSONArray("folders"),
                         folder -> folder.optString("redacteur").equals(user) && folder.optString("statut").equals(query.get("statut")));
      } else if (path.equals("/dossier")) {
        JSONArray found = select(data.getJSONArray("users"), entry -> entry.optString("identifiant").equals(user));
        if (found.isEmpty() || found.getJSONObject(0).optBoolean("unreadable")) {
          Http.json(exchange, 500, new JSONObject().put("message", "the folders of " + user + " cannot be read"));
          return;
        }
        JSONArray functions = found.getJSONObject(0).optJSONArray("fonctions");
        payload = select(data.getJSONArray("folders"), folder -> awaits(folder.optJSONObject("etapeEnCours"), user, functions));
      } else {
        Http.json(exchange, 404, new JSONObject().put("message", "not found"));
        return;
      }
      Http.json(exchange, 200, new JSONObject().put("payload", payload));
    });
    server.start();
    return server;
  }

  private static boolean awaits(JSONObject step, String user, JSONArray functions) {
    if (step == null) {
      return false;
    }
    String target = step.optString("identifiantCible");
    return "Utilisateur".equals(step.optString("typeCible")) ? target.equals(user)
                                                             : functions != null && functions.toList().contains(target);
  }

  private static JSONArray select(JSONArray entries, Predicate<JSONObject> filter) {
    JSONArray selected = new JSONArray();
    for (int i = 0; i < entries.length(); i++) {
      if (filter.test(entries.getJSONObject(i))) {
        selected.put(entries.getJSONObject(i));
      }
    }
    return selected;
  }
}
