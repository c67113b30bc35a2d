/*
 * Describes Controller to Juzu: one view descriptor for index(RenderContext), a static factory
 * that turns it into a view dispatch for the current request, and a DESCRIPTOR listing it.
 */
package org.welvelix.addons.portlets.simpleapp;

import java.util.Arrays;

import juzu.impl.common.Tools;
import juzu.impl.plugin.controller.descriptor.ControllerDescriptor;
import juzu.impl.request.ContextualParameter;
import juzu.impl.request.Method;
import juzu.impl.request.Request;
import juzu.request.Phase;
import juzu.request.RenderContext;

/**
 * The companion class for {@link org.welvelix.addons.portlets.simpleapp.Controller}.
 *
 */
public class Controller_
{

   /**
   * The method descriptor for {@link org.welvelix.addons.portlets.simpleapp.Controller#index}.
   */
   private static final Method<Phase.View> indexMethod = new Method<Phase.View>(
       "Controller.index",
       Phase.VIEW,
       Controller.class,
       Tools.safeGetMethod(Controller.class, "index", RenderContext.class),
       Arrays.asList(new ContextualParameter("renderContext", RenderContext.class))
        );

  /**
   * Only callable during request processing, since it starts from Request.getCurrent().
   */
  public static Phase.View.Dispatch index() {
    return Request.getCurrent().getContext().createViewDispatch(indexMethod);
  }

    /**
     * Kept after indexMethod so that field is already initialised when this list is built.
     */
    public static final ControllerDescriptor DESCRIPTOR = new ControllerDescriptor(Controller.class,Arrays.asList(
        indexMethod
    ));
}
