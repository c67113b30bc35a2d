/*
 * Sends HTTP GET requests to a remote messages API whose base URL comes from configuration, and
 * authenticates each one with the caller's bearer token. A pooled HttpClient is built once after
 * injection and shared by both operations, so init must run before either is called. getMessages
 * fetches one threaded page of group messages. countMessages pages backwards through a thread
 * using older_than until a page is empty or lacks messages, and adds up the page sizes. Failures
 * are logged and turned into null or a partial count instead of being thrown.
 */
package org.welvelix.addons.viva;

import jakarta.annotation.PostConstruct;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.welvelix.services.log.ExoLogger;
import org.welvelix.services.log.Log;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class VivaService {

  private static final Log LOG = ExoLogger.getLogger(VivaService.class);

  /**
   * Per-route connection cap. Every request goes to the single host in serverUrl, so this bounds
   * concurrent outbound calls.
   */
  private static final int DEFAULT_POOL_CONNECTION = 50;

  /**
   * Falls back to the public host when the property is unset. Paths are appended directly, so a
   * trailing slash here would produce a double slash in each URL.
   */
  @Value("${exo.viva.server.url:https://www.yammer.com}")
  private String serverUrl;

  /**
   * Assigned only in init and null until the container runs the PostConstruct hook.
   */
  private HttpClient httpClient;
    
  @PostConstruct
  public void init() {
    // Pooling with connection reuse lets repeated paging calls share open connections instead of
    // opening a new one for each request.
    PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
    connectionManager.setDefaultMaxPerRoute(DEFAULT_POOL_CONNECTION);
    HttpClientBuilder httpClientBuilder = HttpClients.custom()
                                                     .setConnectionManager(connectionManager)
                                                     .setConnectionReuseStrategy(new DefaultConnectionReuseStrategy())
                                                     .setMaxConnPerRoute(DEFAULT_POOL_CONNECTION);
    this.httpClient = httpClientBuilder.build();
  }

  public JSONObject getMessages(String groupId, String token, String limit, String olderThan) {
    try {
        long startTime = System.currentTimeMillis();
        // For example, groupId 42, limit 20 and olderThan 900 give serverUrl +
        // "/api/v1/messages/in_group/42.json?limit=20&older_than=900&threaded=true". Values are
        // concatenated as given, with no encoding.
        String url = serverUrl + "/api/v1/messages/in_group/"+groupId+".json?limit="+limit;
        if (olderThan != null) {
          url += "&older_than=" + olderThan;
        }
        url += "&threaded=true";

        HttpGet httpTypeRequest = new HttpGet(url);
        httpTypeRequest.setHeader("Authorization", "Bearer " + token);

        HttpResponse httpResponse = httpClient.execute(httpTypeRequest);
        String response = null;
        int statusCode = httpResponse.getStatusLine().getStatusCode();
        // Only an exact 200 counts as success; any other status, including other 2xx codes, goes
        // to the error branch.
        if (statusCode == 200) {
          if (httpResponse.getEntity() != null) {
            try (InputStream is = httpResponse.getEntity().getContent()) {
              response = IOUtils.toString(is, StandardCharsets.UTF_8);
            }
          }
          // If a 200 response has no entity, response stays null, the JSONObject constructor
          // fails, and the catch makes the method return null.
          return new JSONObject(response);
        } else {
          // Draining the body releases the connection back to the pool; otherwise error responses
          // could keep pooled connections tied up.
          EntityUtils.consumeQuietly(httpResponse.getEntity());
          String errorMessage = "Error when calling Yammer API";
          LOG.error("remote_service={} operation={} status=ko duration_ms={} error_msg=\"{}, status : {} \"",
                    "VivaService",
                    "getMessages",
                    System.currentTimeMillis() - startTime,
                    errorMessage,
                    statusCode);
        }
      } catch (Exception e) {
        LOG.error("Error when trying to send translation request to Language Weaver API", e);
      }

    // null is the only failure signal callers get, and it is reached from both the non-200 branch
    // and the catch.
    return null;
  }

  public int countMessages(String threadId, String token) {
    int totalMessages = 0;
    long startTime = System.currentTimeMillis();
    // A null cursor means the first request carries no older_than parameter.
    String olderThan = null;

    try {
      do {
        // Première requête : pas de paramètre. Ensuite, ajout du paramètre `older_than`
        String url = serverUrl + "/api/v1/messages/in_thread/" + threadId + ".json";
        if (olderThan != null) {
          url += "?older_than=" + olderThan;
        }

        HttpGet httpTypeRequest = new HttpGet(url);
        httpTypeRequest.setHeader("Authorization", "Bearer " + token);

        HttpResponse httpResponse = httpClient.execute(httpTypeRequest);
        String response = null;
        int statusCode = httpResponse.getStatusLine().getStatusCode();

        if (statusCode == 200) {
          if (httpResponse.getEntity() != null) {
            try (InputStream is = httpResponse.getEntity().getContent()) {
              response = IOUtils.toString(is, StandardCharsets.UTF_8);
            }
          }

          // A page without a "messages" key, or with an empty array, ends the loop normally.
          JSONObject jsonResponse = new JSONObject(response);
          // S'assurer que la réponse contient la clé `"messages"`
          if (!jsonResponse.has("messages")) {
            break;
          }

          JSONArray messages = jsonResponse.getJSONArray("messages");
          if (messages.length() == 0) {
            break;
          }

          // For example, pages of 20, 20 and 5 messages followed by an empty page give
          // totalMessages 45.
          totalMessages += messages.length();

          // Mise à jour de `olderThan` avec l'ID du dernier message récupéré
          JSONObject oldestMessage = messages.getJSONObject(messages.length() - 1);
          // The last element is taken as the oldest, so the next request asks for messages older
          // than its id. Paging stops only once the API returns an empty or message-less page.
          olderThan = oldestMessage.get("id").toString();

        } else {
          EntityUtils.consumeQuietly(httpResponse.getEntity());
          String errorMessage = "Error when calling Yammer API";
          LOG.error("remote_service={} operation={} status=ko duration_ms={} error_msg=\"{}, status : {} \"",
                    "VivaService",
                    "getMessages",
                    System.currentTimeMillis() - startTime,
                    errorMessage,
                    statusCode);
          // A failed page stops paging but keeps the messages already counted, so the result can
          // be a partial count.
          break;
        }

      } while (true);
    } catch (Exception e) {
      // An exception during paging also keeps the running total reached so far.
      LOG.error("Failed to count Yammer thread messages for threadId={}", threadId, e);
    }

    // One message is subtracted from the total, so 45 becomes 44. Math.max keeps an empty or
    // failed count at 0 rather than -1.
    return Math.max(0, totalMessages-1);
  }

}
