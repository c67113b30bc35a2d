/*
 * Describes Controller's two entry points, a view and a resource, to the Juzu runtime. It also
 * offers static helpers that build dispatches to them for the current request. Each Method pairs
 * an id, a phase, the reflected Java method and a parameter list, and DESCRIPTOR gathers both for
 * routing.
 */
package org.welvelix.addons.portlets.geoloc;

import java.util.Arrays;

import juzu.impl.common.Cardinality;
import juzu.impl.common.Tools;
import juzu.impl.plugin.controller.descriptor.ControllerDescriptor;
import juzu.impl.request.ContextualParameter;
import juzu.impl.request.Method;
import juzu.impl.request.Parameter;
import juzu.impl.request.PhaseParameter;
import juzu.impl.request.Request;
import juzu.request.Phase;
import juzu.request.RenderContext;
import juzu.request.ResourceContext;

public class Controller_
{

   /**
    * The framework fills in the RenderContext argument as a contextual parameter, so index() takes
    * no arguments.
    */
   private static final Method<Phase.View> indexMethod = new Method<Phase.View>("Controller.index", Phase.VIEW, Controller.class, Tools.safeGetMethod(Controller.class, "index", new Class[]{RenderContext.class}), Arrays.<Parameter>asList(new ContextualParameter("renderContext", RenderContext.class)));

   public static Phase.View.Dispatch index()
   {
      return Request.getCurrent().getContext().createViewDispatch(indexMethod);
   }

   private static final Method<Phase.Resource> setGeolocMethod = new Method<Phase.Resource>("Controller.setGeoloc", Phase.RESOURCE, Controller.class, Tools.safeGetMethod(Controller.class, "setGeoloc", new Class[]{String.class,String.class,String.class,String.class,ResourceContext.class}), Arrays.<Parameter>asList(new PhaseParameter("latitude", String.class, Cardinality.SINGLE), new PhaseParameter("longitude", String.class, Cardinality.SINGLE), new PhaseParameter("country", String.class, Cardinality.SINGLE), new PhaseParameter("code", String.class, Cardinality.SINGLE), new ContextualParameter("resourceContext", ResourceContext.class)));

   /**
    * Only the four phase parameters come from the caller, in declared order. The trailing
    * ResourceContext is contextual and is not part of this helper's arguments.
    */
   public static Phase.Resource.Dispatch setGeoloc(String latitude,String longitude,String country,String code)
   {
      return Request.getCurrent().getContext().createResourceDispatch(setGeolocMethod, new Object[]{latitude,longitude,country,code});
   }

   /**
    * Declared after both Method constants so that neither is still null when the list is built.
    */
   public static final ControllerDescriptor DESCRIPTOR = new ControllerDescriptor(Controller.class, Arrays.<Method<?>>asList(indexMethod, setGeolocMethod));

}
