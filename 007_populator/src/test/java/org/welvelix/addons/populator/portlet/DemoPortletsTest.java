/*
 * Runs portlets from the module's portlet.xml in a stub portlet host with a chosen signed-in user
 * and the shared stub users, stepping through renders and resource calls. The steps of the
 * populator test run in order, each relying on the users the earlier ones created.
 */
package org.welvelix.addons.populator.portlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;
import org.welvelix.commons.utils.CommonsUtils;
import org.welvelix.services.organization.OrganizationService;

import stubs.portlet.PortletHost;

class DemoPortletsTest {

  private static PortletHost host(String portlet, String user) throws Exception {
    // Both paths are relative to the module directory the tests run from.
    return PortletHost.start(Path.of("src/main/webapp/WEB-INF/portlet.xml"), portlet, user, Path.of("../stubs/portal/data/users.json"));
  }

  @Test
  void populatesTheDemoData() throws Exception {
    PortletHost host = host("PopulatorPortlet", "root");
    String page = host.step("render");
    // Before any start, mary is listed as to populate, and the page links to the start resource.
    assertTrue(page.contains("mary (users): to populate") && page.contains("param_juzu.op=PopulatorApplication.start"));
    assertTrue(host.step("render:PopulatorApplication.index?category=custom").contains("param_juzu.op=PopulatorApplication.save"));
    // The test expects the filter mar to select mary alone, so the result has one entry, marked
    // created.
    JSONArray started = new JSONArray(host.step("resource:PopulatorApplication.start?filter=mar"));
    assertEquals("1 mary created", started.length() + " " + started.getJSONObject(0).getString("name") + " " + started.getJSONObject(0).getString("result"));
    // mary is the first element and now counts as populated.
    assertTrue(new JSONArray(host.step("resource:PopulatorApplication.elements")).getJSONObject(0).getBoolean("populated"));
    OrganizationService organization = CommonsUtils.getService(OrganizationService.class);
    assertEquals("mary@acme.example", organization.findUserByName("mary").getEmail());
    // The full name is split into Zoe and Lambert, and fr is stored in the profile.
    host.step("resource:PopulatorApplication.save?username=zoe&fullname=Zoe%20Lambert&language=fr");
    assertEquals("Lambert", organization.findUserByName("zoe").getLastName());
    assertEquals("fr", organization.getProfileAttributes("zoe").get("user.language"));
    // A second save of the same name is refused with its already-exists message.
    assertTrue(host.step("resource:PopulatorApplication.save?username=zoe").contains("already exists"));
  }

  @Test
  void showsTheTodoListOfTheUser() throws Exception {
    assertTrue(host("TodoPortlet", "mary").step("render").contains("Mary's tasks"));
    // guest has no template of its own, so it gets the default list.
    assertTrue(host("TodoPortlet", "guest").step("render").contains("My tasks"));
  }
}
