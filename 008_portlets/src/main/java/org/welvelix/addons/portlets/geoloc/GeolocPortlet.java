/*
 * Serves the geoloc Juzu application as a portlet, identified by this class's package name.
 */
package org.welvelix.addons.portlets.geoloc;

import javax.portlet.PortletConfig;

import juzu.bridge.portlet.JuzuPortlet;

public class GeolocPortlet extends JuzuPortlet
{

   @Override
   protected String getApplicationName(PortletConfig config)
   {
      return "org.welvelix.addons.portlets.geoloc";
   }
}
