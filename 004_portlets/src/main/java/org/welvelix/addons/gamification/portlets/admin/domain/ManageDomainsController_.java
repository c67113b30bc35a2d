/*
 * Maps two methods of ManageDomainsController to Juzu handlers: init in the resource phase, with a
 * SecurityContext supplied from the request context, and index in the view phase with no
 * parameters. The static init and index methods return dispatches to those handlers, and
 * DESCRIPTOR lists both for the framework.
 */
package org.welvelix.addons.gamification.portlets.admin.domain;

import java.util.Arrays;

import juzu.impl.common.Tools;
import juzu.impl.plugin.controller.descriptor.ControllerDescriptor;
import juzu.impl.request.ContextualParameter;
import juzu.impl.request.ControlParameter;
import juzu.impl.request.ControllerHandler;
import juzu.impl.request.Request;
import juzu.request.Phase;
import juzu.request.SecurityContext;

public class ManageDomainsController_ {

  private static final Class<ManageDomainsController> TYPE = ManageDomainsController.class;

  /** init. */
  private static final ControllerHandler<Phase.Resource> initHandler = new ControllerHandler<Phase.Resource>("ManageDomainsController.init", Phase.RESOURCE, TYPE, Tools.safeGetMethod(TYPE, "init", SecurityContext.class), Arrays.<ControlParameter>asList(new ContextualParameter("securityContext", SecurityContext.class)
  ));

  /** init. */
  public static Phase.Resource.Dispatch init()  {
    return Request.createResourceDispatch(initHandler);
  }

  private static final ControllerHandler<Phase.View> indexHandler = new ControllerHandler<Phase.View>("ManageDomainsController.index", Phase.VIEW, TYPE, Tools.safeGetMethod(TYPE, "index"), Arrays.<ControlParameter>asList(
  ));

  public static Phase.View.Dispatch index()  {
    return Request.createViewDispatch(indexHandler);
  }

  /**
   * Declared after both handlers because static fields initialise in order; placed earlier it
   * would capture null handlers.
   */
  public static final ControllerDescriptor DESCRIPTOR = new ControllerDescriptor(
    TYPE, Arrays.asList(initHandler, indexHandler));

}
