/*
 * index picks one of three templates: configuration while no server is stored in the portlet
 * preferences, taskWithService with the pending tasks from BonitaService, or task when reading
 * them fails. editSettings fills the configuration form from the stored preferences. saveSettings
 * stores the three values and returns to index with a confirmation message.
 */
package org.welvelix.extension.portlet.bonita.task;

import java.io.IOException;

import javax.inject.Inject;
import javax.portlet.PortletPreferences;

import juzu.Action;
import juzu.Path;
import juzu.Response;
import juzu.View;

import org.welvelix.addons.bonita.service.BonitaService;
import org.welvelix.extension.portlet.bonita.task.templates.configuration;
import org.welvelix.extension.portlet.bonita.task.templates.task;
import org.welvelix.extension.portlet.bonita.task.templates.taskWithService;
import org.welvelix.services.log.ExoLogger;
import org.welvelix.services.log.Log;

/**
 * Shows the user's pending Bonita tasks, read with the Bonita server and credentials kept in the
 * portlet's preferences.
 */
public class BonitaTaskApplication
{

    private static final Log LOG = ExoLogger.getLogger(BonitaTaskApplication.class);

    static final String SERVER = "bonitaServerName";

    static final String USERNAME = "bonitaUsername";

    static final String PASSWORD = "bonitaPassword";

    @Inject
    PortletPreferences preferences;

    @Inject
    BonitaService bonitaService;

    @Inject
    @Path("configuration.gtmpl")
    configuration configuration;

    @Inject
    @Path("task.gtmpl")
    task task;

    @Inject
    @Path("taskWithService.gtmpl")
    taskWithService taskWithService;

    /**
     * The configuration page until settings are saved, then the tasks; the task page says when the
     * Bonita server cannot be read.
     */
    @View
    public Response.Content index(String message)
    {
        // Only here is the default null, so a missing server is what marks the portlet as not yet
        // set up. A saved empty string still counts as set.
        String server = preferences.getValue(SERVER, null);
        // the templates test the message, which must be bound
        message = message == null ? "" : message;
        if (server == null)
        {
            return configuration.with().message(message).bonitaUrl("").bonitaLogin("").bonitaPassword("").ok();
        }
        try
        {
            return taskWithService.with()
                                  .set("message", message)
                                  .set("tasks", bonitaService.getPendingTasks(server, preferences.getValue(USERNAME, ""), preferences.getValue(PASSWORD, "")))
                                  .ok();
        }
        catch (IOException e)
        {
            LOG.error("The Bonita tasks cannot be read from {}", server, e);
            // The error and its cause go to the log, and the task template is rendered without any
            // data.
            return task.ok();
        }
    }

    @View
    public Response.Content editSettings()
    {
        return configuration.with()
                            .message("")
                            .bonitaUrl(preferences.getValue(SERVER, ""))
                            .bonitaLogin(preferences.getValue(USERNAME, ""))
                            .bonitaPassword(preferences.getValue(PASSWORD, ""))
                            .ok();
    }

    @Action
    public Response.View saveSettings(String bonitaServerName, String bonitaUsername, String bonitaPassword) throws Exception
    {
        // The three values are written as given. store then commits them, and preferences changed
        // without store are not kept after the request.
        preferences.setValue(SERVER, bonitaServerName);
        preferences.setValue(USERNAME, bonitaUsername);
        preferences.setValue(PASSWORD, bonitaPassword);
        preferences.store();
        // Returns a response to the index view carrying this message, so the next render shows the
        // confirmation.
        return BonitaTaskApplication_.index("The Bonita settings are saved.");
    }
}
