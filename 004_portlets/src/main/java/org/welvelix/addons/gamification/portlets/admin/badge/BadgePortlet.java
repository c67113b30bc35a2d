/*
 * Portlet entry point that lets the Juzu bridge serve the badge admin application.
 */
package org.welvelix.addons.gamification.portlets.admin.badge;

import javax.portlet.PortletConfig;

import juzu.bridge.portlet.JuzuPortlet;

/**
 * The JuZu portlet main class.
 */
public class BadgePortlet extends JuzuPortlet {
  @Override
  protected String getApplicationName(PortletConfig config) {
    // Equals the package whose package-info declares the application.
    return "org.welvelix.addons.gamification.portlets.admin.badge";
  }
}
