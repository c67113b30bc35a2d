package org.welvelix.addons.populator.portlet.todo;

import java.util.Arrays;

public class TodoApplication_ {
  private static final java.lang.Class<TodoApplication> TYPE = TodoApplication.class;

  private static final juzu.impl.request.ControllerHandler<juzu.request.Phase.View> indexHandler;

  public static juzu.request.Phase.View.Dispatch index() {
    return juzu.impl.request.Request.createViewDispatch(indexHandler);
  }

  static {
    indexHandler = new juzu.impl.request.ControllerHandler("TodoApplication.index", juzu.request.Phase.VIEW, TYPE, juzu.impl.common.Tools.safeGetMethod(TYPE, "index", new Class[0]), Arrays.<juzu.impl.request.ControlParameter>asList());
  }

  /**
   * Follows the static block, so indexHandler is assigned before it is listed as the controller's
   * only handler.
   */
  public static final juzu.impl.plugin.controller.descriptor.ControllerDescriptor DESCRIPTOR = new juzu.impl.plugin.controller.descriptor.ControllerDescriptor(TYPE, Arrays.<juzu.impl.request.ControllerHandler<?>>asList(indexHandler));
}
