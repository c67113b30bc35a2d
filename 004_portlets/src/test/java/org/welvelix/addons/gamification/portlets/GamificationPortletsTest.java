/*
 * Drives the four gamification portlets through a stub portlet host. Each test renders a page or
 * calls a resource as a given user and checks the output.
 */
package org.welvelix.addons.gamification.portlets;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import stubs.portlet.PortletHost;

class GamificationPortletsTest {

  /**
   * Each call starts a fresh host from the webapp's portlet.xml, logged in as a user from the stub
   * users file. It runs one step: render, or resource:Controller.method.
   */
  private static String run(String portlet, String user, String step) throws Exception {
    return PortletHost.start(Path.of("src/main/webapp/WEB-INF/portlet.xml"), portlet, user, Path.of("../stubs/portal/data/users.json"))
                      .step(step);
  }

  @Test
  void rendersTheBadgeAdministration() throws Exception {
    assertTrue(run("BadgePortlet", "root", "render").contains("Badge administration"));
  }

  @Test
  void tellsTheDomainPageWhetherTheUserIsAnAdministrator() throws Exception {
    assertTrue(run("DomainPortlet", "john", "render").contains("Domain administration"));
    // root is expected to be an administrator and john not. The same two users are checked on the
    // rule page below.
    assertTrue(new JSONObject(run("DomainPortlet", "root", "resource:ManageDomainsController.init")).getBoolean("administrator"));
    assertFalse(new JSONObject(run("DomainPortlet", "john", "resource:ManageDomainsController.init")).getBoolean("administrator"));
  }

  @Test
  void tellsTheRulePageWhetherTheUserIsAnAdministrator() throws Exception {
    assertTrue(run("RulePortlet", "john", "render").contains("Rule administration"));
    assertTrue(new JSONObject(run("RulePortlet", "root", "resource:ManageRuleController.init")).getBoolean("administrator"));
    assertFalse(new JSONObject(run("RulePortlet", "john", "resource:ManageRuleController.init")).getBoolean("administrator"));
  }

  @Test
  void rendersTheUserBadges() throws Exception {
    // The template must print the current user's name in a paragraph of class user.
    assertTrue(run("ReputationPortlet", "mary", "render").contains("<p class=\"user\">mary</p>"));
  }
}
