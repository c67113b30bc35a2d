/*
 * Describes RssApplication to the Juzu runtime. It holds a descriptor for the view method index
 * and one for the resource method getFeed, neither taking parameters. Each has a static factory
 * that turns its descriptor into a dispatch for the current request, and DESCRIPTOR lists both.
 */
package org.welvelix.addons.portlets.rss;

import java.util.Arrays;

import juzu.impl.common.Tools;
import juzu.impl.plugin.controller.descriptor.ControllerDescriptor;
import juzu.impl.request.Method;
import juzu.impl.request.Request;
import juzu.request.Phase;

/**
 * The companion class for {@link org.welvelix.addons.portlets.rss.RssApplication}.
 *
 */
public class RssApplication_
{

   /**
   * The method descriptor for {@link org.welvelix.addons.portlets.rss.RssApplication#index}.
   */
   private static final Method<Phase.View> indexMethod = new Method<Phase.View>(
       "RssApplication.index",
       Phase.VIEW,
       RssApplication.class,
       Tools.safeGetMethod(RssApplication.class, "index"),
       Arrays.asList()
        );

  /**
   * Needs a request in progress, since it starts from Request.getCurrent().
   */
  public static Phase.View.Dispatch index() {
    return Request.getCurrent().getContext().createViewDispatch(indexMethod);
  }

   /**
   * The method descriptor for {@link org.welvelix.addons.portlets.rss.RssApplication#getFeed}.
   */
   private static final Method<Phase.Resource> getFeedMethod = new Method<Phase.Resource>(
       "RssApplication.getFeed",
       Phase.RESOURCE,
       RssApplication.class,
       Tools.safeGetMethod(RssApplication.class, "getFeed"),
       Arrays.asList()
        );

  /**
   * Resource-phase counterpart of index(): it builds a resource dispatch, not a view dispatch, for
   * getFeed.
   */
  public static Phase.Resource.Dispatch getFeed() {
    return Request.getCurrent().getContext().createResourceDispatch(getFeedMethod);
  }

    /**
     * Must stay below both method fields: static initialisers run in textual order, so an earlier
     * position would list nulls.
     */
    public static final ControllerDescriptor DESCRIPTOR = new ControllerDescriptor(RssApplication.class,Arrays.asList(
        indexMethod,
        getFeedMethod
    ));
}
