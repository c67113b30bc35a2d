package org.welvelix.addons.saml.extensions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SamlEnforcedLoginMappingTest {

  /**
   * Returns the trimmed value of a value-param of the SamlEnforcedLoginFilter plugin in the
   * packaged configuration.xml. getElementsByTagName searches in document order, so the plugin's
   * own name element must come before its params.
   */
  private static String pluginParam(String name) throws Exception {
    try (InputStream in = SamlEnforcedLoginMappingTest.class.getResourceAsStream("/conf/portal/configuration.xml")) {
      assertNotNull(in);
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
      NodeList plugins = doc.getElementsByTagName("component-plugin");
      for (int i = 0; i < plugins.getLength(); i++) {
        Element plugin = (Element) plugins.item(i);
        if (!"SamlEnforcedLoginFilter".equals(plugin.getElementsByTagName("name").item(0).getTextContent())) {
          continue;
        }
        NodeList params = plugin.getElementsByTagName("value-param");
        for (int j = 0; j < params.getLength(); j++) {
          Element param = (Element) params.item(j);
          if (name.equals(param.getElementsByTagName("name").item(0).getTextContent())) {
            return param.getElementsByTagName("value").item(0).getTextContent().trim();
          }
        }
      }
    }
    // Reached when the plugin or the parameter is absent, so a renamed key fails the test instead
    // of returning null.
    throw new AssertionError("SamlEnforcedLoginFilter plugin or its parameter " + name + " not found");
  }

  @Test
  public void theFilterSeesEveryRequestAndIsEnabledOnlyByTheFlag() throws Exception {
    // A catch-all mapping, the filter reads the route itself
    assertEquals("/*", pluginParam("filterMapping"));

    // Enabled only by the flag, disabled by default
    assertEquals("${gatein.sso.saml.login.page.enabled:false}", pluginParam("enabled"));

    // The list of the monitored clients, empty by default
    assertEquals("${gatein.sso.saml.login.enforced.ips:}", pluginParam("ENFORCED_IPS"));

    // The filter class is instantiated by name, so a wrong name is caught here
    assertEquals(SamlEnforcedLoginFilter.class.getName(), pluginParam("filterClass"));
  }

  @Test
  public void everyRouteOfTheLoginHandlerThatTakesAPasswordIsCovered() {
    for (String path : new String[] { "/login", "/login/", "/doLogin", "/doLogin/", "/dologin/" }) {
      // matches() tests the whole path, so a route only counts when nothing follows it.
      assertTrue(SamlEnforcedLoginFilter.LOGIN_ROUTES.matcher(path).matches(), path);
    }
  }

  @Test
  public void theSamlValveUrlAndOtherPathsAreNotLoginRoutes() {
    // The SAML valve url must reach the filter chain. Neither /sso nor /logout submits a password
    for (String path : new String[] { "/dologin", "/sso", "/logout", "/login-help", "/login/x", "/LOGIN", "/rest/private/x/login", "" }) {
      assertFalse(SamlEnforcedLoginFilter.LOGIN_ROUTES.matcher(path).matches(), path);
    }
  }

}
