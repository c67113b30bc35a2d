package org.welvelix.addons.gamification.portlets.admin.rule;

import javax.portlet.PortletConfig;

import juzu.bridge.portlet.JuzuPortlet;

/**
 * {@link JuzuPortlet} for the Admin gamification rule management addon.
 *
 */
public class RulePortlet extends JuzuPortlet {

  /**
   * The returned name must equal this package name so the bridge finds the application descriptor.
   */
  protected String getApplicationName(PortletConfig portletConfig) {
    return "org.welvelix.addons.gamification.portlets.admin.rule";
  }

}
