package org.welvelix.addons.gamification.portlets.profile.reputation;

import javax.portlet.PortletConfig;

import juzu.bridge.portlet.JuzuPortlet;

/**
 * The portlet to display the reputation of the user
 */
public class ReputationPortlet extends JuzuPortlet {

  @Override
  protected String getApplicationName(PortletConfig config) {
    // Must equal this package name exactly, since Juzu resolves the application by this string.
    return "org.welvelix.addons.gamification.portlets.profile.reputation";
  }

}
