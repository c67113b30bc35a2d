package org.welvelix.addons.spacesadministration.portlet;

import javax.portlet.PortletConfig;

import juzu.bridge.portlet.JuzuPortlet;

public class SpacesAdministrationPortlet extends JuzuPortlet {

  public SpacesAdministrationPortlet() {
  }

  /**
   * Returns the name of the Juzu application served by this portlet.
   * 
   * @param config the portlet config object
   * @return the application name
   *
   */
  @Override
  protected String getApplicationName(PortletConfig config) {
    // Must match this package name, where the Juzu application is declared, or the portlet cannot
    // find its application.
    return "org.welvelix.addons.spacesadministration.portlet";
  }
}
