package stubs.servers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for an Alfresco server. Answers the node search that AlfrescoService makes, GET
 * /alfresco/api/-default-/public/alfresco/versions/1/queries/nodes (term, rootNodeId, skipCount,
 * maxItems, nodeType, orderBy=modifiedAt DESC), from the nodes of a JSON file read at start:
 * [{"id", "name", "mimeType", "modifiedAt", "modifiedBy", "parentId"}], a node without mimeType
 * being a folder. The term is matched in the names of the nodes under the root node, and every
 * call must carry the HTTP Basic credentials given at start.
 * <p>
 * Usage: AlfrescoServer port username password nodes.json
 */
public final class AlfrescoServer {

  private AlfrescoServer() {
  }

  public static void main(String[] args) throws IOException {
    HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2], Path.of(args[3]));
    System.out.println("Alfresco stand-in on http://127.0.0.1:" + server.getAddress().getPort());
  }

  public static HttpServer start(int port, String username, String password, Path nodesFile) throws IOException {
    JSONArray nodes = new JSONArray(Files.readString(nodesFile));
    String credentials = "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
    HttpServer server = Http.server(port);
    server.createContext("/alfresco/api/-default-/public/alfresco/versions/1/queries/nodes", exchange -> {
      if (!credentials.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
        Http.json(exchange, 401, new JSONObject().put("error", new JSONObject().put("statusCode", 401)));
        return;
      }
      Map<String, String> query = Http.query(exchange);
      String term = query.getOrDefault("term", "").toLowerCase(Locale.ROOT);
      boolean contentOnly = "cm:content".equals(query.get("nodeType"));
      List<JSONObject> found = new ArrayList<>();
      for (int i = 0; i < nodes.length(); i++) {
        JSONObject node = nodes.getJSONObject(i);
        if (node.getString("name").toLowerCase(Locale.ROOT).contains(term)
            && (!contentOnly || node.has("mimeType"))
            && isUnder(nodes, node, query.get("rootNodeId"))) {
          found.add(node);
        }
      }
      if ("modifiedAt DESC".equals(query.get("orderBy"))) {
        found.sort(Comparator.comparing((JSONObject node) -> node.getString("modifiedAt")).reversed());
      }
      int skipCount = Integer.parseInt(query.getOrDefault("skipCount", "0"));
      int maxItems = Integer.parseInt(query.getOrDefault("maxItems", "100"));
      JSONArray entries = new JSONArray();
      found.stream().skip(skipCount).limit(maxItems).forEach(node -> entries.put(new JSONObject().put("entry", entry(node))));
      Http.json(exchange, 200, new JSONObject().put("list", new JSONObject().put("entries", entries)));
    });
    server.start();
    return server;
  }

  private static JSONObject entry(JSONObject node) {
    JSONObject entry = new JSONObject().put("id", node.getString("id"))
                                       .put("name", node.getString("name"))
                                       .put("modifiedAt", node.getString("modifiedAt"))
                                       .put("modifiedByUser", new JSONObject().put("displayName", node.getString("modifiedBy")));
    if (node.has("mimeType")) {
      entry.put("content", new JSONObject().put("mimeType", node.getString("mimeType")));
    }
    return entry;
  }

  /** True when the node's parents lead to the root node. */
  private static boolean isUnder(JSONArray nodes, JSONObject node, String rootNodeId) {
    String parentId = node.optString("parentId", null);
    while (parentId != null) {
      if (parentId.equals(rootNodeId)) {
        return true;
      }
      String id = parentId;
      parentId = null;
      for (int i = 0; i < nodes.length(); i++) {
        if (nodes.getJSONObject(i).getString("id").equals(id)) {
          parentId = nodes.getJSONObject(i).optString("parentId", null);
        }
      }
    }
    return false;
  }
}
