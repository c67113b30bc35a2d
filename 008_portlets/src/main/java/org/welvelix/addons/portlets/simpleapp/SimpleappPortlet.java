/*
 * Juzu portlet bridge for the simpleapp application, selected by a fixed name equal to its
 * package, independent of the PortletConfig.
 */
package org.welvelix.addons.portlets.simpleapp;

import javax.portlet.PortletConfig;

import juzu.bridge.portlet.JuzuPortlet;

public class SimpleappPortlet extends JuzuPortlet
{

   @Override
   protected String getApplicationName(PortletConfig config)
   {
      return "org.welvelix.addons.portlets.simpleapp";
   }
}
