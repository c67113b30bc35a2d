/*
 * Starts a local Bonita test server on a free port and runs TaskPortlet as john through a test
 * portlet host. The first render shows the settings form, and saving a good password shows the
 * expected task. The edit view shows the saved username, and saving a wrong password leads to the
 * cannot-be-read page.
 */
package org.welvelix.extension.portlet.bonita.task;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.portlet.PortletHost;
import stubs.servers.BonitaServer;

class TaskPortletTest {

  @Test
  void showsTheTasksOfTheSavedBonitaUser() throws Exception {
    HttpServer bonita = BonitaServer.start(0, Path.of("../stubs/servers/data/bonita.json"));
    try {
      PortletHost host = PortletHost.start(Path.of("src/main/webapp/WEB-INF/portlet.xml"), "TaskPortlet", "john", Path.of("../stubs/portal/data/users.json"));
      assertTrue(host.step("render").contains("name=\"bonitaServerName\""));
      // The password is appended per call, so the same prefix saves both a good and a wrong one.
      String save = "action:BonitaTaskApplication.saveSettings?bonitaServerName=http://127.0.0.1:" + bonita.getAddress().getPort()
          + "&bonitaUsername=walter.bates&bonitaPassword=";
      host.step(save + "bpm");
      String tasks = host.step("render");
      // One task must appear and another must not. The rendered page is passed as the failure
      // message to show what was rendered.
      assertTrue(tasks.contains("Validate the expense report, case 1001") && !tasks.contains("Review the contract"), tasks);
      assertTrue(host.step("render:BonitaTaskApplication.editSettings").contains("value=\"walter.bates\""));
      host.step(save + "wrong");
      assertTrue(host.step("render").contains("cannot be read"));
    } finally {
      // Stops the server even when an assertion fails, which frees its port.
      bonita.stop(0);
    }
  }
}
