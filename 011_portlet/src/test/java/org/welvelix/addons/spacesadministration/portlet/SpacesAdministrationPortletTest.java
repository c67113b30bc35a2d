/*
 * Runs SpacesAdministrationPortlet as root through a test portlet host and walks the list through
 * the default, adds, a duplicate add, a delete, a render and a reset, then reads one translated
 * text.
 */
package org.welvelix.addons.spacesadministration.portlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import stubs.portlet.PortletHost;

class SpacesAdministrationPortletTest {

  @Test
  void administersWhoMayCreateSpaces() throws Exception {
    PortletHost host = PortletHost.start(Path.of("src/main/webapp/WEB-INF/portlet.xml"), "SpacesAdministrationPortlet", "root",
                                         Path.of("../stubs/portal/data/users.json"));
    String op = "resource:SpacesAdministrationController.";
    assertEquals("[\"*:/platform/users\"]", host.step(op + "getMemberships"));
    host.step(op + "add?membership=*:/spaces/a");
    host.step(op + "add?membership=*:/spaces/b");
    // Adding b a second time still leaves a single b.
    host.step(op + "add?membership=*:/spaces/b");
    // After a is deleted, the list is the default followed by b, in the order they were added.
    assertEquals("[\"*:/platform/users\",\"*:/spaces/b\"]", host.step(op + "delete?membership=*:/spaces/a"));
    assertEquals("[\"*:/platform/users\",\"*:/spaces/b\"]", host.step(op + "getMemberships"));
    // The rendered delete link carries the membership URL-encoded, with ':' as %3A and '/' as %2F.
    assertTrue(host.step("render").contains("param_membership=*%3A%2Fspaces%2Fb;param_juzu.op=SpacesAdministrationController.delete"));
    // The reset drops the stored list, so only the default comes back.
    assertEquals("[\"*:/platform/users\"]", host.step(op + "resetToDefaults"));
    assertEquals("Add", new JSONObject(host.step(op + "getI18n")).getString("spacesAdministration.add"));
  }
}
