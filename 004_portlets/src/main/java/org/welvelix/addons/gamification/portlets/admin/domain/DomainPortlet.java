/*
 * Portlet whose Juzu application is selected by a fixed name equal to this package, where
 * Application also lives.
 */
package org.welvelix.addons.gamification.portlets.admin.domain;

import javax.portlet.PortletConfig;

import juzu.bridge.portlet.JuzuPortlet;

/**
 * Portlet for domain management
 */
public class DomainPortlet extends JuzuPortlet {

  @Override
  protected String getApplicationName(PortletConfig config) {
    return "org.welvelix.addons.gamification.portlets.admin.domain";
  }

}
