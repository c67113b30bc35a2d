/*
 * Portlet entry point that hands requests to the Juzu bridge, naming the application by its
 * package.
 */
package org.welvelix.addons.sdpDemo.populator.portlet.populator;

import javax.portlet.PortletConfig;

import juzu.bridge.portlet.JuzuPortlet;

@SuppressWarnings("serial")
public class PopulatorPortlet extends JuzuPortlet {

  protected String getApplicationName(PortletConfig config) {
    return "org.welvelix.addons.sdpDemo.populator.portlet.populator";
  }
}
