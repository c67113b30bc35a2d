/*
 * Portlet class that has JuzuPortlet start the Juzu application declared in this package, ignoring
 * the configuration argument.
 */
package org.welvelix.addons.populator.portlet.populator;

import javax.portlet.PortletConfig;

import juzu.bridge.portlet.JuzuPortlet;

public class PopulatorPortlet extends JuzuPortlet
{

   @Override
   protected String getApplicationName(PortletConfig config)
   {
      return "org.welvelix.addons.populator.portlet.populator";
   }
}
