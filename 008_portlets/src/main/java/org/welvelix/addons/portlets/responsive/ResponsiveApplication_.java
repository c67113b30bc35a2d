/*
 * Describes the responsive controller to the Juzu runtime: one view-method descriptor for
 * index(RenderContext), a static factory that turns it into a dispatch, and a DESCRIPTOR listing
 * it for registration.
 */
package org.welvelix.addons.portlets.responsive;

import java.util.Arrays;

import juzu.impl.common.Tools;
import juzu.impl.plugin.controller.descriptor.ControllerDescriptor;
import juzu.impl.request.ContextualParameter;
import juzu.impl.request.Method;
import juzu.impl.request.Request;
import juzu.request.Phase;
import juzu.request.RenderContext;

/**
 * The companion class for {@link org.welvelix.addons.portlets.responsive.ResponsiveApplication}.
 *
 */
public class ResponsiveApplication_
{

   /**
   * The method descriptor for {@link org.welvelix.addons.portlets.responsive.ResponsiveApplication#index}.
   */
   private static final Method<Phase.View> indexMethod = new Method<Phase.View>(
       "ResponsiveApplication.index",
       Phase.VIEW,
       ResponsiveApplication.class,
       Tools.safeGetMethod(ResponsiveApplication.class, "index", RenderContext.class),
       Arrays.asList(new ContextualParameter("renderContext", RenderContext.class))
        );

  /**
   * Reads the request currently being served, so it can only be called while one is in progress;
   * the dispatch targets ResponsiveApplication.index.
   */
  public static Phase.View.Dispatch index() {
    return Request.getCurrent().getContext().createViewDispatch(indexMethod);
  }

    /**
     * Declared after indexMethod because static fields initialise in textual order; placed
     * earlier, this list would hold null.
     */
    public static final ControllerDescriptor DESCRIPTOR = new ControllerDescriptor(ResponsiveApplication.class,Arrays.asList(
        indexMethod
    ));
}
