/*
 * Gives callers typed dispatch factories for four controller methods of PopulatorApplication:
 * elements, start and save as resource requests, index as a view. Each factory hands Juzu's
 * Request a static ControllerHandler plus the call's arguments. The handler, built in a static
 * block, names the target method, looks it up by name and parameter types, and lists its
 * parameters. DESCRIPTOR collects all four handlers.
 */
package org.welvelix.addons.populator.portlet.populator;

import java.util.Arrays;

public class PopulatorApplication_ {
  private static final java.lang.Class<PopulatorApplication> TYPE = PopulatorApplication.class;

  private static final juzu.impl.request.ControllerHandler<juzu.request.Phase.Resource> elementsHandler;

  public static juzu.request.Phase.Resource.Dispatch elements() {
    return juzu.impl.request.Request.createResourceDispatch(elementsHandler);
  }

  static {
    // No parameter types and an empty parameter list, matching elements(), which takes no
    // arguments.
    elementsHandler = new juzu.impl.request.ControllerHandler("PopulatorApplication.elements", juzu.request.Phase.RESOURCE, TYPE, juzu.impl.common.Tools.safeGetMethod(TYPE, "elements", new Class[0]), Arrays.<juzu.impl.request.ControlParameter>asList());
  }

  private static final juzu.impl.request.ControllerHandler<juzu.request.Phase.Resource> startHandler;

  public static juzu.request.Phase.Resource.Dispatch start(String filter) {
    return juzu.impl.request.Request.createResourceDispatch(startHandler, filter);
  }

  static {
    // The single PhaseParameter, named filter with single cardinality, describes the String passed
    // to start(filter); the type array must mirror start(String) on PopulatorApplication.
    startHandler = new juzu.impl.request.ControllerHandler("PopulatorApplication.start", juzu.request.Phase.RESOURCE, TYPE, juzu.impl.common.Tools.safeGetMethod(TYPE, "start", new Class[]{ String.class }), Arrays.<juzu.impl.request.ControlParameter>asList(new juzu.impl.request.PhaseParameter("filter", String.class, String.class, juzu.impl.common.Cardinality.SINGLE, null)));
  }

  private static final juzu.impl.request.ControllerHandler<juzu.request.Phase.View> indexHandler;

  public static juzu.request.Phase.View.Dispatch index(String category) {
    return juzu.impl.request.Request.createViewDispatch(indexHandler, category);
  }

  static {
    indexHandler = new juzu.impl.request.ControllerHandler("PopulatorApplication.index", juzu.request.Phase.VIEW, TYPE, juzu.impl.common.Tools.safeGetMethod(TYPE, "index", new Class[]{ String.class }), Arrays.<juzu.impl.request.ControlParameter>asList(new juzu.impl.request.PhaseParameter("category", String.class, String.class, juzu.impl.common.Cardinality.SINGLE, null)));
  }

  private static final juzu.impl.request.ControllerHandler<juzu.request.Phase.Resource> saveHandler;

  public static juzu.request.Phase.Resource.Dispatch save(String username, String fullname, String language) {
    // Arguments are packed in the order of saveHandler's parameters, so save("u1", "User One",
    // "en") binds username to u1, fullname to User One and language to en.
    return juzu.impl.request.Request.createResourceDispatch(saveHandler, new Object[] { username, fullname, language });
  }

  static {
    saveHandler = new juzu.impl.request.ControllerHandler("PopulatorApplication.save", juzu.request.Phase.RESOURCE, TYPE, juzu.impl.common.Tools.safeGetMethod(TYPE, "save", new Class[]{ String.class, String.class, String.class }), Arrays.<juzu.impl.request.ControlParameter>asList(new juzu.impl.request.PhaseParameter("username", String.class, String.class, juzu.impl.common.Cardinality.SINGLE, null), new juzu.impl.request.PhaseParameter("fullname", String.class, String.class, juzu.impl.common.Cardinality.SINGLE, null), new juzu.impl.request.PhaseParameter("language", String.class, String.class, juzu.impl.common.Cardinality.SINGLE, null)));
  }

  /**
   * Placed after every static block so all four handlers are already assigned when this list is
   * built; above them they would still be unassigned, which Java rejects.
   */
  public static final juzu.impl.plugin.controller.descriptor.ControllerDescriptor DESCRIPTOR = new juzu.impl.plugin.controller.descriptor.ControllerDescriptor(TYPE, Arrays.<juzu.impl.request.ControllerHandler<?>>asList(elementsHandler, startHandler, indexHandler, saveHandler));
}
