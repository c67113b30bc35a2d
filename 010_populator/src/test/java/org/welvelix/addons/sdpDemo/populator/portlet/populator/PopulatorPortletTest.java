/*
 * Runs PopulatorPortlet as root through a test portlet host and checks four things: the render
 * offers a populate call for the auditors scenario, the elements resource lists two entries, an
 * unknown scenario changes nothing, and a known one creates its user in the OrganizationService.
 */
package org.welvelix.addons.sdpDemo.populator.portlet.populator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;
import org.welvelix.commons.utils.CommonsUtils;
import org.welvelix.services.organization.OrganizationService;

import stubs.portlet.PortletHost;

class PopulatorPortletTest {

  @Test
  void populatesAScenario() throws Exception {
    PortletHost host = PortletHost.start(Path.of("src/main/webapp/WEB-INF/portlet.xml"), "PopulatorPortlet", "root", Path.of("../stubs/portal/data/users.json"));
    assertTrue(host.step("render").contains("param_scenarioName=auditors;param_juzu.op=Populator.populate"));
    assertEquals(2, new JSONArray(host.step("resource:Populator.elements")).length());
    OrganizationService organization = CommonsUtils.getService(OrganizationService.class);
    // An unknown scenario answers with an error, and the next line checks that it created no user.
    assertTrue(host.step("resource:Populator.populate?scenarioName=unknown").contains("error"));
    assertNull(organization.findUserByName("dylan"));
    host.step("resource:Populator.populate?scenarioName=auditors");
    // After the auditors scenario runs, the user it creates exists with its email.
    assertEquals("dylan@audit.example", organization.findUserByName("dylan").getEmail());
  }
}
