/*
 * Builds the static Juzu metadata for ManageBadgeController: one view-phase handler bound to its
 * index method, a descriptor listing that handler, and a method that makes view dispatches to it.
 */
package org.welvelix.addons.gamification.portlets.admin.badge;

import java.util.Arrays;

import juzu.impl.common.Tools;
import juzu.impl.plugin.controller.descriptor.ControllerDescriptor;
import juzu.impl.request.ControlParameter;
import juzu.impl.request.ControllerHandler;
import juzu.impl.request.Request;
import juzu.request.Phase;

/**
 * The generated controller class. This class is used by the framework to invoke controller methods and generate the
 * URLs.
 */
public class ManageBadgeController_ {

  final static private Class<ManageBadgeController> TYPE = ManageBadgeController.class;

  public static final ControllerDescriptor DESCRIPTOR;
  /**
   * The handler id joins the controller's simple name and the method name; the empty parameter
   * list fits index being looked up with no parameter types.
   */
  static final private ControllerHandler<Phase.View> indexHandler = new ControllerHandler<Phase.View>(
                                                                                                      "ManageBadgeController.index",
                                                                                                      Phase.VIEW,
                                                                                                      TYPE,
                                                                                                      Tools.safeGetMethod(TYPE,
                                                                                                                          "index"),
                                                                                                      Arrays.<ControlParameter> asList());

  /**
   * Returns a view dispatch for the index handler, with no arguments because the handler declares
   * no parameters.
   */
  public static Phase.View.Dispatch index() {
    return Request.createViewDispatch(indexHandler);
  }

  static {
    // Runs after indexHandler is assigned, since static initialisers execute in textual order.
    DESCRIPTOR = new ControllerDescriptor(TYPE, Arrays.<ControllerHandler<?>> asList(indexHandler));
  }
}
