/*
 * Describes the four entry points of Controller to the Juzu runtime and offers static helpers that
 * build dispatches targeting them. Each Method constant pairs an id, a request phase, the
 * reflected Java method and its parameter list, and DESCRIPTOR gathers all four for routing. The
 * helpers work only while a request is current, because each one reads its context from
 * Request.getCurrent().
 */
package org.welvelix.addons.portlets.favorites;

import java.util.Arrays;

import juzu.impl.common.Cardinality;
import juzu.impl.common.Tools;
import juzu.impl.plugin.controller.descriptor.ControllerDescriptor;
import juzu.impl.request.Method;
import juzu.impl.request.Parameter;
import juzu.impl.request.PhaseParameter;
import juzu.impl.request.Request;
import juzu.request.Phase;

public class Controller_
{

   /**
    * The parameter list must match deleteFavorite(String), so the single value given to the helper
    * is bound to uuid.
    */
   private static final Method<Phase.Resource> deleteFavoriteMethod = new Method<Phase.Resource>("Controller.deleteFavorite", Phase.RESOURCE, Controller.class, Tools.safeGetMethod(Controller.class, "deleteFavorite", new Class[]{String.class}), Arrays.<Parameter>asList(new PhaseParameter("uuid", String.class, Cardinality.SINGLE)));

   public static Phase.Resource.Dispatch deleteFavorite(String uuid)
   {
      return Request.getCurrent().getContext().createResourceDispatch(deleteFavoriteMethod, uuid);
   }

   private static final Method<Phase.Resource> addFavoriteMethod = new Method<Phase.Resource>("Controller.addFavorite", Phase.RESOURCE, Controller.class, Tools.safeGetMethod(Controller.class, "addFavorite", new Class[]{String.class,String.class}), Arrays.<Parameter>asList(new PhaseParameter("title", String.class, Cardinality.SINGLE), new PhaseParameter("url", String.class, Cardinality.SINGLE)));

   public static Phase.Resource.Dispatch addFavorite(String title,String url)
   {
      // Arguments are passed in the order of the title and url parameters declared above, with
      // title first.
      return Request.getCurrent().getContext().createResourceDispatch(addFavoriteMethod, new Object[]{title,url});
   }

   private static final Method<Phase.Resource> getFavoritesMethod = new Method<Phase.Resource>("Controller.getFavorites", Phase.RESOURCE, Controller.class, Tools.safeGetMethod(Controller.class, "getFavorites", new Class[]{}), Arrays.<Parameter>asList());

   public static Phase.Resource.Dispatch getFavorites()
   {
      return Request.getCurrent().getContext().createResourceDispatch(getFavoritesMethod);
   }

   private static final Method<Phase.View> indexMethod = new Method<Phase.View>("Controller.index", Phase.VIEW, Controller.class, Tools.safeGetMethod(Controller.class, "index", new Class[]{}), Arrays.<Parameter>asList());

   public static Phase.View.Dispatch index()
   {
      return Request.getCurrent().getContext().createViewDispatch(indexMethod);
   }

   /**
    * This initializer runs after the Method constants above it, so they are already set when the
    * list is built.
    */
   public static final ControllerDescriptor DESCRIPTOR = new ControllerDescriptor(Controller.class, Arrays.<Method<?>>asList(deleteFavoriteMethod, addFavoriteMethod, getFavoritesMethod, indexMethod));

}
