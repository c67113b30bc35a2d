/*
 * Starts the Juzu portlet bridge for the application named by the package string it returns, which
 * is the package declared as the application.
 */
package org.welvelix.extension.portlet.bonita.task;

import javax.portlet.PortletConfig;

import juzu.bridge.portlet.JuzuPortlet;

public class TaskPortlet extends JuzuPortlet
{

    @Override
    protected String getApplicationName(PortletConfig portletConfig)
    {
        return "org.welvelix.extension.portlet.bonita.task";
    }

}
