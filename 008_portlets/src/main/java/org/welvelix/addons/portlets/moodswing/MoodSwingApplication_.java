/*
 * Registers MoodSwingApplication's single view, index, with the Juzu runtime through DESCRIPTOR.
 * It also offers a static helper that builds a view dispatch to it within the current request.
 */
package org.welvelix.addons.portlets.moodswing;

import java.util.Arrays;

import juzu.impl.common.Tools;
import juzu.impl.plugin.controller.descriptor.ControllerDescriptor;
import juzu.impl.request.ContextualParameter;
import juzu.impl.request.Method;
import juzu.impl.request.Parameter;
import juzu.impl.request.Request;
import juzu.request.Phase;
import juzu.request.RenderContext;

public class MoodSwingApplication_
{

   /**
    * index takes a RenderContext that the framework supplies as a contextual parameter, which is
    * why the helper below needs no arguments.
    */
   private static final Method<Phase.View> indexMethod = new Method<Phase.View>("MoodSwingApplication.index", Phase.VIEW, MoodSwingApplication.class, Tools.safeGetMethod(MoodSwingApplication.class, "index", new Class[]{RenderContext.class}), Arrays.<Parameter>asList(new ContextualParameter("renderContext", RenderContext.class)));

   public static Phase.View.Dispatch index()
   {
      return Request.getCurrent().getContext().createViewDispatch(indexMethod);
   }

   public static final ControllerDescriptor DESCRIPTOR = new ControllerDescriptor(MoodSwingApplication.class, Arrays.<Method<?>>asList(indexMethod));

}
