/*
 * Describes ManageRuleController to Juzu. Each static handler ties a phase, a reflected controller
 * method and its parameters together, and the matching static method turns that handler into a
 * request dispatch. DESCRIPTOR lists both handlers, and it is declared after them so that they are
 * set before it during static initialization.
 */
package org.welvelix.addons.gamification.portlets.admin.rule;

import java.util.Arrays;

import juzu.impl.common.Tools;
import juzu.impl.plugin.controller.descriptor.ControllerDescriptor;
import juzu.impl.request.ContextualParameter;
import juzu.impl.request.ControlParameter;
import juzu.impl.request.ControllerHandler;
import juzu.impl.request.Request;
import juzu.request.Phase;
import juzu.request.SecurityContext;

/**
 * Juzu controller descriptor for the Admin gamification rule portlet.
 *
 */
public class ManageRuleController_ {

  private static final Class<ManageRuleController> TYPE = ManageRuleController.class;

  /**
   * The index view handler declares no control parameters, so its dispatch carries none.
   */
  private static final ControllerHandler<Phase.View>     indexHandler = new ControllerHandler<Phase.View>("ManageRuleController.index", Phase.VIEW,     TYPE, Tools.safeGetMethod(TYPE, "index"), Arrays.<ControlParameter>asList());
  public static Phase.View.Dispatch index() {
    return Request.createViewDispatch(indexHandler);
  }

  /**
   * init runs in the resource phase, and Juzu supplies its SecurityContext argument as a
   * contextual parameter.
   */
  private static final ControllerHandler<Phase.Resource>     initHandler = new ControllerHandler<Phase.Resource>("ManageRuleController.init", Phase.RESOURCE,     TYPE, Tools.safeGetMethod(TYPE, "init", SecurityContext.class), Arrays.<ControlParameter>asList(new ContextualParameter("securityContext", SecurityContext.class)));
  public static Phase.Resource.Dispatch init() {
    return Request.createResourceDispatch(initHandler);
  }

  public static final ControllerDescriptor DESCRIPTOR = new ControllerDescriptor(TYPE, Arrays.<ControllerHandler<?>>asList(indexHandler, initHandler));

}
