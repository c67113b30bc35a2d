/*
 * Starts each portlet of the module's portlet.xml in the stub portlet host as john and checks what
 * its render and resource steps answer. Each test starts its own host. The favorites and rss tests
 * run several steps in order on one host, each step relying on the state the earlier ones left.
 */
package org.welvelix.addons.portlets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;
import org.welvelix.commons.utils.CommonsUtils;
import org.welvelix.services.organization.OrganizationService;

import stubs.portlet.PortletHost;

class SmallPortletsTest {

  private static PortletHost host(String portlet) throws Exception {
    return PortletHost.start(Path.of("src/main/webapp/WEB-INF/portlet.xml"), portlet, "john", Path.of("../stubs/portal/data/users.json"));
  }

  @Test
  void keepsTheFavorites() throws Exception {
    PortletHost host = host("FavoritesPortlet");
    host.step("resource:Controller.addFavorite?title=Portal&url=http://portal.example");
    // The second add answers with the whole list, so index 0 is the Portal favorite added first.
    JSONArray favorites = new JSONArray(host.step("resource:Controller.addFavorite?title=Docs&url=http://docs.example"));
    String page = host.step("render");
    assertTrue(page.contains(">Docs</a>") && page.contains("param_juzu.op=Controller.addFavorite"));
    // The render links each favorite's delete to its own uuid.
    assertTrue(page.contains("param_uuid=" + favorites.getJSONObject(0).getString("uuid") + ";param_juzu.op=Controller.deleteFavorite"));
    host.step("resource:Controller.deleteFavorite?uuid=" + favorites.getJSONObject(0).getString("uuid"));
    JSONArray left = new JSONArray(host.step("resource:Controller.getFavorites"));
    // Deleting by the first uuid leaves Docs alone.
    assertEquals("1 Docs", left.length() + " " + left.getJSONObject(0).getString("title"));
  }

  @Test
  void savesTheLocationOfTheUser() throws Exception {
    PortletHost host = host("GeolocPortlet");
    assertTrue(host.step("render").contains("param_juzu.op=Controller.setGeoloc"));
    host.step("resource:Controller.setGeoloc?latitude=48.85&longitude=2.35&country=France&code=FR");
    assertTrue(host.step("render").contains("john is at 48.85, 2.35 (France, FR)"));
    // Only john's profile was written; another user's attributes stay empty.
    assertTrue(CommonsUtils.getService(OrganizationService.class).getProfileAttributes("jane").isEmpty());
  }

  @Test
  void rendersTheEmptyAnalyticsView() throws Exception {
    // The analytics and responsive portlets render an empty body in this host.
    assertEquals("", host("GoogleanalyticsPortlet").step("render"));
  }

  @Test
  void rendersTheMoodSwing() throws Exception {
    assertTrue(host("MoodSwingPortlet").step("render").contains("How do you feel today, john?"));
  }

  @Test
  void rendersTheEmptyResponsiveBody() throws Exception {
    assertEquals("", host("ResponsivePortlet").step("render"));
  }

  @Test
  void rendersTheSimpleApp() throws Exception {
    assertTrue(host("SimpleappPortlet").step("render").contains("Hello john"));
  }

  @Test
  void rendersTheFeedOrWhyItCannotBeRead() throws Exception {
    PortletHost host = host("RssPortlet");
    // This step sets the feed url preference; a file url reads a local feed through the same URL
    // opening code as any other url.
    host.step("preferences?url=file:../stubs/servers/data/feed.xml");
    assertTrue(host.step("resource:RssApplication.getFeed").contains(">Phishing test results</a> Wed, 16 Dec 2026"));
    // A file that does not exist makes getFeed answer with the error block and no list items.
    host.step("preferences?url=file:missing.xml");
    String failed = host.step("resource:RssApplication.getFeed");
    assertTrue(failed.contains("class=\"error\"") && !failed.contains("<li>"));
  }
}
