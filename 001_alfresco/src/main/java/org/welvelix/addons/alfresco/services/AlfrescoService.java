/*
 * Queries an Alfresco server's public nodes search API for content nodes under one configured root
 * node and maps each returned entry to an AlfrescoFileDTO. The server URL, root node and
 * basic-auth credentials come from Spring properties. init must run first because it builds the
 * pooled HTTP client that doGet uses. search builds the query URL, doGet sends the authenticated
 * request and parses the JSON body, and search then walks list.entries to read each file's fields.
 * Any HTTP or parsing failure in doGet yields null, which search turns into an empty list.
 */
package org.welvelix.addons.alfresco.services;

import io.meeds.common.ContainerTransactional;
import io.micrometer.common.util.StringUtils;

import jakarta.annotation.PostConstruct;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.welvelix.addons.alfresco.dto.AlfrescoFileDTO;
import org.welvelix.services.log.ExoLogger;
import org.welvelix.services.log.Log;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class AlfrescoService {

  private static final Log          LOG     = ExoLogger.getLogger(AlfrescoService.class);

  public static final String        ENTRIES = "entries";

  private static final String       LIST    = "list";

  /**
   * Each property defaults to an empty string, so a missing setting is only logged in init and
   * does not stop startup.
   */
  @Value("${exo.alfresco.server.url:}")
  private String                    alfrescoServerUrl;

  @Value("${exo.alfresco.node.id:}")
  private String                    nodeId;

  @Value("${exo.alfresco.username:}")
  private String                    username;

  @Value("${exo.alfresco.password:}")
  private String                    password;

  /**
   * Built once in init and shared by all searches; it stays null until then.
   */
  private HttpClient                httpClient;

  private static final int          DEFAULT_POOL_CONNECTION = 50;

  @PostConstruct
  @ContainerTransactional
  public void init() {
    if (StringUtils.isBlank(alfrescoServerUrl)) {
      LOG.error("Alfresco server URL is not configured. Please set 'exo.alfresco.server.url' property.");
    }
    if (StringUtils.isBlank(nodeId)) {
      LOG.error("Alfresco node ID is not configured. Please set 'exo.alfresco.node.id' property.");
    }
    if (StringUtils.isBlank(username)) {
      LOG.error("Alfresco username is not configured. Please set 'exo.alfresco.username' property.");
    }
    if (StringUtils.isBlank(password)) {
      LOG.error("Alfresco password is not configured. Please set 'exo.alfresco.password' property.");
    }

    // Allows up to 50 connections per route, and every request here goes to the same Alfresco
    // host; the pool's total limit is left at its default.
    PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
    connectionManager.setDefaultMaxPerRoute(DEFAULT_POOL_CONNECTION);
    HttpClientBuilder httpClientBuilder = HttpClients.custom()
                                                     .setConnectionManager(connectionManager)
                                                     .setConnectionReuseStrategy(new DefaultConnectionReuseStrategy())
                                                     .setMaxConnPerRoute(DEFAULT_POOL_CONNECTION);
    this.httpClient = httpClientBuilder.build();
  }

  public List<AlfrescoFileDTO> search(String keyword, int limit, int offset, String sortField, Locale locale) {
    LOG.info("Searching Alfresco with keyword: '{}', limit: {}, offset: {}",
             keyword,
             limit,
             offset);

    // The keyword is encoded so that spaces or '&' in it cannot break the query string
    String encodedKeyword = keyword == null ? null : URLEncoder.encode(keyword, StandardCharsets.UTF_8);
    // With the keyword annual report, the term becomes annual+report. offset and limit map to
    // skipCount and maxItems, and nodeType cm%3Acontent, the encoded form of cm:content, limits
    // hits to content nodes. A null keyword yields the literal text null as the term.
    String url = alfrescoServerUrl + "/alfresco/api/-default-/public/alfresco/versions/1/queries/nodes?term=" + encodedKeyword
        + "&rootNodeId=" + nodeId + "&skipCount=" + offset + "&maxItems=" + limit + "&nodeType=cm%3Acontent";
    // Only the value date adds newest-first ordering by modification time; any other value, or
    // none, keeps the server's default order.
    if (sortField != null && sortField.equals("date")) {
      url += "&orderBy=modifiedAt%20DESC";
    }
    JSONObject result = doGet(url, locale);
    List<AlfrescoFileDTO> files = new ArrayList<>();
    // A null result means doGet failed, and a response without list.entries also gives an empty
    // list rather than an error.
    if (result != null && result.has(LIST) && result.getJSONObject(LIST).has(ENTRIES)) {
      JSONArray entries = result.getJSONObject(LIST).getJSONArray(ENTRIES);
      entries.forEach(entry -> {
        JSONObject entryObj = (JSONObject) entry;
        LOG.info("Processing entry: {}", entryObj);
        // getString and getJSONObject throw when a key is absent, so an entry missing id, name,
        // modifiedByUser or modifiedAt aborts the whole search. Only content is optional.
        JSONObject node = entryObj.getJSONObject("entry");
        String id = node.getString("id");
        String name = node.getString("name");
        // Points to the document details page of the Share UI on the same server, built from the
        // node id.
        String fileUrl = alfrescoServerUrl + "/share/page/document-details?nodeRef=workspace://SpacesStore/" + id;
        String fileType = null;
        if (node.has("content")) {
          fileType = node.getJSONObject("content").getString("mimeType");
        }
        // The title is filled from the name as well, so both DTO fields carry the same value.
        String title = node.getString("name");
        String author = node.getJSONObject("modifiedByUser").getString("displayName");
        String date = node.getString("modifiedAt");
        AlfrescoFileDTO fileDTO = new AlfrescoFileDTO(id, name, fileUrl, fileType, title, author, date);
        files.add(fileDTO);
      });
    }
    return files;
  }

  private JSONObject doGet(String uri, Locale locale) {

    long startTime = System.currentTimeMillis();
    try {
      HttpGet httpGet = new HttpGet(uri);
      String toEncode = username + ":" + password;
      byte[] encodedAuth = Base64.getEncoder().encode(toEncode.getBytes(StandardCharsets.UTF_8));
      String authHeader = "Basic " + new String(encodedAuth);
      httpGet.setHeader(HttpHeaders.AUTHORIZATION, authHeader);
      // Only the language part is sent, so a Canadian French locale yields fr.
      httpGet.setHeader(HttpHeaders.ACCEPT_LANGUAGE, locale.getLanguage());
      HttpResponse httpResponse = httpClient.execute(httpGet);
      // BasicResponseHandler returns the body as text and throws HttpResponseException for any
      // status of 300 or above, which the first catch handles.
      String responseString = new BasicResponseHandler().handleResponse(httpResponse);
      // Consuming the entity releases the pooled connection so it can be reused.
      EntityUtils.consume(httpResponse.getEntity());

      LOG.info("remote_service={} operation={} parameters=\"uri={}, status=ok duration_ms={} result={}\"",
               "AlfrescoService",
               "doGet",
               uri,
               System.currentTimeMillis() - startTime,
               responseString);
      // A body that is not a JSON object throws here; the generic handler catches it, and the
      // method returns null.
      return new JSONObject(responseString);
    } catch (HttpResponseException e) {
      // Failed statuses are logged with their reason phrase and code, and the method then returns
      // null.
      LOG.error("remote_service={} operation={} parameters=\"uri={}, status=ko duration_ms={} error_msg=\"{}, status : {} \"",
                "AlfrescoService",
                "doGet",
                uri,
                System.currentTimeMillis() - startTime,
                e.getReasonPhrase(),
                e.getStatusCode());
    } catch (Exception e) {
      LOG.error("Error while making doGet request", e);
    }
    return null;
  }
}
