package org.welvelix.addons.ixbus;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.HttpClients;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.welvelix.addons.ixbus.entity.DocumentEntity;
import org.welvelix.addons.ixbus.util.IxbusDocumentMapper;
import org.welvelix.container.xml.InitParams;
import org.welvelix.container.xml.ValueParam;
import org.welvelix.services.log.ExoLogger;
import org.welvelix.services.log.Log;
import org.welvelix.services.organization.OrganizationService;
import org.welvelix.services.organization.User;

/**
 * Reads the IXBUS parapheur for the portal's users. A null answer means that IXBUS could not be
 * read; an empty list means that there is nothing to show.
 */
public class IxbusConnectorService {

  /**
   * Most recent creation date first; a folder without date comes last.
   */
  public static final Comparator<DocumentEntity> MOST_RECENT_FIRST =
      Comparator.comparing(DocumentEntity::getCreationDate, Comparator.nullsFirst(Comparator.<String> naturalOrder())).reversed();

  static final String API = "/api/parapheur/v1";

  /**
   * Carries the API key on the token request, and the token on the other requests.
   */
  static final String TOKEN_HEADER = "IXBUS_API";

  /**
   * The statuts of a folder in progress.
   */
  static final String DEFAULT_FOLDER_STATUSES = "Preparation,Visa,Signature,EnCoursDeTraitementServeur,Refuse,Erreur";

  /**
   * The job reads every user's folders, which may take far longer than a user's request.
   */
  static final int JOB_READ_TIMEOUT = 300000;

  private static final Log LOG = ExoLogger.getLogger(IxbusConnectorService.class);

  private final String serverUrl;

  private final String apiKey;

  private final List<String> folderStatuses;

  private final OrganizationService organizationService;

  private final IxbusUserIdentifierCache identifiers;

  private final HttpClient httpClient;

  public IxbusConnectorService(InitParams params, OrganizationService organizationService) {
    this.serverUrl = stringParam(params, "serverUrl");
    this.apiKey = stringParam(params, "apiKey");
    List<String> statuses = parseStatuses(stringParam(params, "folderStatuses"));
    this.folderStatuses = statuses.isEmpty() ? parseStatuses(DEFAULT_FOLDER_STATUSES) : statuses;
    this.organizationService = organizationService;
    // the duration is given in seconds
    this.identifiers = new IxbusUserIdentifierCache(getIntParam(params, "unknownUserCacheDuration", 3600, 0) * 1000L,
                                                    System::currentTimeMillis);
    RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(getIntParam(params, "readTimeout", 30000, 1)).build();
    this.httpClient = HttpClients.custom().setDefaultRequestConfig(requestConfig).build();
  }

  /**
   * The trimmed value of a parameter, null when it is missing or blank.
   */
  private static String stringParam(InitParams params, String name) {
    ValueParam param = params == null ? null : params.getValueParam(name);
    return param == null || param.getValue() == null || param.getValue().isBlank() ? null : param.getValue().trim();
  }

  /**
   * The default is taken when the parameter is missing, not a number, or below the minimum.
   */
  static int getIntParam(InitParams params, String name, int defaultValue, int minimum) {
    String value = stringParam(params, name);
    try {
      int parsed = value == null ? defaultValue : Integer.parseInt(value);
      return parsed < minimum ? defaultValue : parsed;
    } catch (NumberFormatException e) {
      LOG.warn("The parameter {}={} is not a number, {} is used", name, value, defaultValue);
      return defaultValue;
    }
  }

  /**
   * A comma separated list, trimmed, without empty entries nor duplicates, in first-seen order.
   */
  static List<String> parseStatuses(String statuses) {
    return statuses == null ? List.of()
                            : Arrays.stream(statuses.split(",")).map(String::trim).filter(status -> !status.isEmpty()).distinct().toList();
  }

  /**
   * The folders that the user wrote, in the configured statuts, most recent first, each linking to
   * their follow-up page. Null when one statut cannot be read: a partial list would look complete.
   */
  public List<DocumentEntity> getUserFolders(String username) {
    return readForUser(username, "folders", (identifier, token) -> {
      List<DocumentEntity> folders = new ArrayList<>();
      for (String status : folderStatuses) {
        JSONObject answer = doGet(serverUrl + API + "/dossier/emis?statutUtilisateur=redacteur&idUtilisateur=" + encode(identifier)
            + "&statut=" + encode(status), token, false);
        folders.addAll(IxbusDocumentMapper.toDocumentEntities(answer.getJSONArray("payload"), serverUrl, folder -> true));
      }
      folders.forEach(folder -> folder.setTargetUrl(serverUrl + "/parapheur/suivi"));
      folders.sort(MOST_RECENT_FIRST);
      return folders;
    });
  }

  /**
   * The folders that await the user's action, each linking to its action page.
   */
  public List<DocumentEntity> getUserActions(String username) {
    return readForUser(username, "actions", (identifier, token) -> pendingFolders(identifier, token, false));
  }

  /**
   * The email of every IXBUS user by IXBUS identifier, those without identifier or email left out;
   * null when IXBUS could not be read.
   */
  public Map<String, String> getAllUsers() {
    try {
      JSONArray users = doGet(serverUrl + API + "/utilisateur", token(), true).getJSONArray("payload");
      Map<String, String> emails = new LinkedHashMap<>();
      for (int i = 0; i < users.length(); i++) {
        JSONObject user = users.optJSONObject(i);
        String identifier = user == null ? null : user.optString("identifiant", null);
        String email = user == null ? null : user.optString("email", null);
        if (identifier != null && email != null) {
          emails.put(identifier, email);
        }
      }
      return emails;
    } catch (IOException | JSONException e) {
      LOG.error("The IXBUS users cannot be read: {}", e.getMessage());
      return null;
    }
  }

  /**
   * The folders that await each user's action, by IXBUS identifier; a user whose folders cannot be
   * read is kept with a null value.
   */
  public Map<String, List<DocumentEntity>> getPendingFolders(List<String> userIdentifiers) {
    Map<String, List<DocumentEntity>> folders = new LinkedHashMap<>();
    String token = null;
    for (String identifier : userIdentifiers) {
      List<DocumentEntity> pending = null;
      try {
        token = token == null ? token() : token;
        pending = pendingFolders(identifier, token, true);
      } catch (IOException | JSONException e) {
        LOG.warn("The IXBUS folders awaiting user {} cannot be read: {}", identifier, e.getMessage());
      }
      folders.put(identifier, pending);
    }
    return folders;
  }

  private List<DocumentEntity> pendingFolders(String identifier, String token, boolean background) throws IOException {
    JSONObject answer = doGet(serverUrl + API + "/dossier?idUtilisateur=" + encode(identifier), token, background);
    return IxbusDocumentMapper.toDocumentEntities(answer.getJSONArray("payload"), serverUrl, folder -> true);
  }

  private interface UserRead {
    List<DocumentEntity> read(String identifier, String token) throws IOException;
  }

  /**
   * Runs the read with the user's IXBUS identifier: empty for a user without IXBUS account, who is
   * not looked up again for the configured duration; null when IXBUS could not be read.
   */
  private List<DocumentEntity> readForUser(String username, String what, UserRead read) {
    if (identifiers.isUnknown(username)) {
      return new ArrayList<>();
    }
    try {
      String token = token();
      String identifier = identifiers.getIdentifier(username);
      if (identifier == null) {
        String email = findUserEmail(username);
        JSONArray found = email == null ? new JSONArray()
                                        : doGet(serverUrl + API + "/utilisateur?email=" + encode(email), token, false).getJSONArray("payload");
        identifier = found.isEmpty() ? null : found.getJSONObject(0).optString("identifiant", null);
        if (identifier == null) {
          identifiers.markUnknown(username);
          return new ArrayList<>();
        }
        identifiers.putIdentifier(username, identifier);
      }
      return read.read(identifier, token);
    } catch (IOException | JSONException e) {
      LOG.error("The IXBUS {} of user {} cannot be read: {}", what, username, e.getMessage());
      return null;
    }
  }

  String findUserEmail(String username) {
    User user = organizationService.findUserByName(username);
    return user == null ? null : user.getEmail();
  }

  private String token() throws IOException {
    return doPost(serverUrl + API + "/token", apiKey).getString("payload");
  }

  JSONObject doPost(String url, String token) throws IOException {
    HttpPost post = new HttpPost(url);
    post.setHeader(TOKEN_HEADER, token);
    return execute(post);
  }

  /**
   * A job request carries the job's read timeout; a user request keeps the client's.
   */
  HttpGet newGet(String url, String token, boolean background) {
    HttpGet get = new HttpGet(url);
    get.setHeader(TOKEN_HEADER, token);
    if (background) {
      get.setConfig(RequestConfig.custom().setSocketTimeout(JOB_READ_TIMEOUT).build());
    }
    return get;
  }

  JSONObject doGet(String url, String token, boolean background) throws IOException {
    return execute(newGet(url, token, background));
  }

  private JSONObject execute(HttpUriRequest request) throws IOException {
    // a status of 300 or above throws an HttpResponseException
    return new JSONObject(httpClient.execute(request, new BasicResponseHandler()));
  }

  private static String encode(String value) {
    return URLEncoder.encode(value, StandardCharsets.UTF_8);
  }
}
