/*
 * Serves the moodswing Juzu application as a portlet, identified by this class's own package name.
 */
package org.welvelix.addons.portlets.moodswing;

import javax.portlet.PortletConfig;

import juzu.bridge.portlet.JuzuPortlet;

public class MoodSwingPortlet extends JuzuPortlet {
    @Override
    protected String getApplicationName(PortletConfig config) {
        return "org.welvelix.addons.portlets.moodswing";
    }
}
