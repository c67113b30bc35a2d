/*
 * Runs the Alfresco add-on as a real Spring Boot application against a stub Alfresco server and
 * checks one search end to end: first the JSON result list, then the conditional request. The stub
 * must be up before the context starts, because the add-on is given the stub's port. The context
 * closes before the stub stops.
 */
package org.welvelix.addons.alfresco;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

import com.sun.net.httpserver.HttpServer;

import stubs.servers.AlfrescoServer;

class AlfrescoApplicationTest {

  @Test
  void searchesNewestFirstThenAnswersNotModified() throws Exception {
    // Port 0 lets the system pick a free port, which is read back through getAddress. The stub
    // serves the nodes from the shared stub data and is given the same credentials as the add-on
    // below.
    HttpServer alfresco = AlfrescoServer.start(0, "admin", "secret", Path.of("../stubs/servers/data/alfresco-nodes.json"));
    try (ConfigurableApplicationContext context = new SpringApplicationBuilder(AlfrescoApplication.class).run("--server.port=0",
        "--server.servlet.context-path=/alfresco", "--exo.alfresco.server.url=http://127.0.0.1:" + alfresco.getAddress().getPort(),
        "--exo.alfresco.node.id=sites", "--exo.alfresco.username=admin", "--exo.alfresco.password=secret")) {
      // local.server.port holds the port that the embedded server picked for --server.port=0. The
      // path joins the context path with the search endpoint.
      URI search = URI.create("http://127.0.0.1:" + context.getEnvironment().getProperty("local.server.port")
          + "/alfresco/rest/alfresco/search?keyword=security&limit=2&offset=0&sortField=date");
      HttpClient client = HttpClient.newHttpClient();
      HttpResponse<String> response = client.send(HttpRequest.newBuilder(search).build(), HttpResponse.BodyHandlers.ofString());

      JSONArray files = new JSONArray(response.body());
      // limit=2 caps the list. The first entry is expected to be the newest match, as
      // sortField=date asks.
      assertEquals(2, files.length());
      assertEquals("Security audit.docx", files.getJSONObject(0).getString("name"));
      assertEquals("Bob Durand", files.getJSONObject(0).getString("author"));
      assertEquals("http://127.0.0.1:" + alfresco.getAddress().getPort() + "/share/page/document-details?nodeRef=workspace://SpacesStore/n3",
                   files.getJSONObject(1).getString("fileUrl"));
      assertEquals("text/plain", files.getJSONObject(1).getString("fileType"));

      String eTag = response.headers().firstValue("ETag").orElseThrow();
      HttpRequest again = HttpRequest.newBuilder(search).header("If-None-Match", eTag).build();
      // The same search gives an equal list, so sending its ETag back in If-None-Match must give
      // 304.
      assertEquals(304, client.send(again, HttpResponse.BodyHandlers.ofString()).statusCode());
    } finally {
      alfresco.stop(0);
    }
  }
}
