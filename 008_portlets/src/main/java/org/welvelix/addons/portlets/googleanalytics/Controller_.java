/*
 * Registers Controller's only view, index, with the Juzu runtime through DESCRIPTOR. It also
 * offers a static helper that builds a dispatch to that view.
 */
package org.welvelix.addons.portlets.googleanalytics;

import java.util.Arrays;

import juzu.impl.common.Tools;
import juzu.impl.plugin.controller.descriptor.ControllerDescriptor;
import juzu.impl.request.Method;
import juzu.impl.request.Parameter;
import juzu.impl.request.Request;
import juzu.request.Phase;

public class Controller_
{

   private static final Method<Phase.View> indexMethod = new Method<Phase.View>("Controller.index", Phase.VIEW, Controller.class, Tools.safeGetMethod(Controller.class, "index", new Class[]{}), Arrays.<Parameter>asList());

   public static Phase.View.Dispatch index()
   {
      // Needs an active request, because the dispatch is built from the context that
      // Request.getCurrent() returns.
      return Request.getCurrent().getContext().createViewDispatch(indexMethod);
   }

   public static final ControllerDescriptor DESCRIPTOR = new ControllerDescriptor(Controller.class, Arrays.<Method<?>>asList(indexMethod));

}
