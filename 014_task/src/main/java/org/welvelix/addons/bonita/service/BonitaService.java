/*
 * Each getPendingTasks call builds its own HttpClient with a new CookieManager, so no session is
 * shared between calls. It posts the credentials to loginservice and takes the API token from the
 * cookie the server set. It then sends that token as a header on two GET calls: one for the
 * session's user_id, then one for that user's ready human tasks. A non-200 answer, an interrupt,
 * or JSON that cannot be read each end as an IOException.
 */
package org.welvelix.addons.bonita.service;

import java.io.IOException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a user's pending human tasks from a Bonita server through its REST API: signs in with the
 * user's credentials, reads the session's user, then the tasks ready for that user.
 */
public class BonitaService {

  private static final String TOKEN = "X-Bonita-API-Token";

  /**
   * @return the pending tasks, each with its name, caseId and dueDate
   * @throws IOException when the server refuses the sign-in or cannot be read
   */
  public List<Map<String, String>> getPendingTasks(String serverUrl, String username, String password) throws IOException {
    // The cookie handler keeps the cookies from the sign-in, so the later GETs run in that
    // session.
    CookieManager cookies = new CookieManager();
    HttpClient client = HttpClient.newBuilder().cookieHandler(cookies).build();
    String bonita = serverUrl + "/bonita";
    // Both values are form-encoded. URLEncoder.encode throws NullPointerException on null, so
    // username and password must not be null.
    String credentials = "username=" + encode(username) + "&password=" + encode(password) + "&redirect=false";
    HttpResponse<String> signIn = send(client, HttpRequest.newBuilder(URI.create(bonita + "/loginservice"))
                                                          .header("Content-Type", "application/x-www-form-urlencoded")
                                                          .POST(HttpRequest.BodyPublishers.ofString(credentials))
                                                          .build());
    // Any status of 300 or more counts as refused, redirects included.
    if (signIn.statusCode() >= 300) {
      throw new IOException("The Bonita server refused the sign-in of " + username + ": " + signIn.statusCode());
    }
    // The token is the value of the first cookie with that name. If there is none, the header is
    // still sent, with an empty value.
    String token = cookies.getCookieStore().getCookies().stream().filter(cookie -> cookie.getName().equals(TOKEN))
                          .map(HttpCookie::getValue).findFirst().orElse("");
    try {
      // The session's user_id is what the task query below filters on.
      String userId = new JSONObject(get(client, bonita + "/API/system/session/unusedid", token)).getString("user_id");
      // Asks for page 0 with at most 100 tasks, filtered to state=ready and that user_id (%3D is
      // '='), so tasks beyond the first 100 are not returned.
      JSONArray found = new JSONArray(get(client, bonita + "/API/bpm/humanTask?p=0&c=100&f=state%3Dready&f=user_id%3D" + encode(userId), token));
      List<Map<String, String>> tasks = new ArrayList<>();
      for (int i = 0; i < found.length(); i++) {
        JSONObject task = found.getJSONObject(i);
        // optString gives "" for a missing field, and Map.of accepts no nulls, so every map
        // carries all three keys.
        tasks.add(Map.of("name", task.optString("name"), "caseId", task.optString("caseId"), "dueDate", task.optString("dueDate")));
      }
      return tasks;
    } catch (JSONException e) {
      throw new IOException("The Bonita server gave an unreadable answer", e);
    }
  }

  private static String get(HttpClient client, String url, String token) throws IOException {
    HttpResponse<String> response = send(client, HttpRequest.newBuilder(URI.create(url)).header(TOKEN, token).build());
    // Only 200 is accepted. The message names the URL and the status.
    if (response.statusCode() != 200) {
      throw new IOException(url + " answered " + response.statusCode());
    }
    return response.body();
  }

  private static HttpResponse<String> send(HttpClient client, HttpRequest request) throws IOException {
    try {
      return client.send(request, HttpResponse.BodyHandlers.ofString());
    } catch (InterruptedException e) {
      // Sets the interrupt flag again after catching InterruptedException cleared it, so callers
      // can still see the interrupt.
      Thread.currentThread().interrupt();
      throw new IOException("Interrupted while reading the Bonita server", e);
    }
  }

  private static String encode(String value) {
    return URLEncoder.encode(value, StandardCharsets.UTF_8);
  }
}
