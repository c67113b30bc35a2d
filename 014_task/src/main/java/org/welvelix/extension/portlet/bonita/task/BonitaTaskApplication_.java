/*
 * Gives typed entry points to the three BonitaTaskApplication controller methods. Each static
 * handler binds one method, found by name and parameter types, to a phase and to named
 * single-valued String request parameters. Each static method wraps its arguments into an action
 * or view dispatch for its handler. DESCRIPTOR gathers all three handlers.
 */
package org.welvelix.extension.portlet.bonita.task;

import java.util.Arrays;

import juzu.impl.common.Cardinality;
import juzu.impl.common.Tools;
import juzu.impl.plugin.controller.descriptor.ControllerDescriptor;
import juzu.impl.request.ControlParameter;
import juzu.impl.request.ControllerHandler;
import juzu.impl.request.PhaseParameter;
import juzu.impl.request.Request;
import juzu.request.Phase;

public class BonitaTaskApplication_
{
    private static final Class<BonitaTaskApplication> TYPE = BonitaTaskApplication.class;

    /**
     * Action handler whose three parameter names, in this order, line up with the three String
     * arguments of saveSettings.
     */
    private static final ControllerHandler<Phase.Action> saveSettingsHandler = new ControllerHandler<Phase.Action>(
        "BonitaTaskApplication.saveSettings",
        Phase.ACTION,
        TYPE,
        Tools.safeGetMethod(TYPE, "saveSettings", String.class, String.class, String.class),
        Arrays.<ControlParameter> asList(new PhaseParameter("bonitaServerName", String.class, String.class, Cardinality.SINGLE, null), new PhaseParameter("bonitaUsername", String.class, String.class, Cardinality.SINGLE, null), new PhaseParameter("bonitaPassword", String.class, String.class, Cardinality.SINGLE, null)));

    public static Phase.Action.Dispatch saveSettings(String bonitaServerName, String bonitaUsername, String bonitaPassword)
    {
        // Argument order must follow the parameter list, so saveSettings("h", "u", "p") sends
        // bonitaServerName=h, bonitaUsername=u and bonitaPassword=p.
        return Request.createActionDispatch(saveSettingsHandler, new Object[] { bonitaServerName, bonitaUsername, bonitaPassword });
    }
    /**
     * View handler with an empty parameter list, so its dispatch below carries no arguments.
     */
    private static final ControllerHandler<Phase.View> editSettingsHandler = new ControllerHandler<Phase.View>(
        "BonitaTaskApplication.editSettings",
        Phase.VIEW,
        TYPE,
        Tools.safeGetMethod(TYPE, "editSettings"),
        Arrays.<ControlParameter> asList());

    public static Phase.View.Dispatch editSettings()
    {
        return Request.createViewDispatch(editSettingsHandler);
    }
    private static final ControllerHandler<Phase.View> indexHandler = new ControllerHandler<Phase.View>(
        "BonitaTaskApplication.index",
        Phase.VIEW,
        TYPE,
        Tools.safeGetMethod(TYPE, "index", String.class),
        Arrays.<ControlParameter> asList(new PhaseParameter("message", String.class, String.class, Cardinality.SINGLE, null)));

    public static Phase.View.Dispatch index(String message)
    {
        // The message value fills the one declared parameter.
        return Request.createViewDispatch(indexHandler, message);
    }

    /**
     * Declared after the handlers because static fields initialize in text order; placed earlier,
     * it would capture null handlers.
     */
    public static final ControllerDescriptor DESCRIPTOR = new ControllerDescriptor(
        TYPE,
        Arrays.<ControllerHandler<?>> asList(
        saveSettingsHandler, editSettingsHandler, indexHandler));
}
