/*
 * Portlet entry point on the Juzu bridge that names its application by a fixed package string,
 * whatever the PortletConfig holds.
 */
package org.welvelix.addons.portlets.rss;

import javax.portlet.PortletConfig;

import juzu.bridge.portlet.JuzuPortlet;

public class RssPortlet extends JuzuPortlet
{

   @Override
   protected String getApplicationName(PortletConfig config)
   {
      return "org.welvelix.addons.portlets.rss";
   }
}
