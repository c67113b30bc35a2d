/*
 * Binds each method of SpacesAdministrationController to a Juzu ControllerHandler held in a static
 * field. It also exposes static factories that turn a call into a resource or view dispatch for
 * that handler. Each handler is built during class initialization from the method looked up by
 * name and parameter types on the controller class. DESCRIPTOR then gathers all six handlers so
 * Juzu can route requests to them.
 */
package org.welvelix.addons.spacesadministration.portlet;

public class SpacesAdministrationController_ {
  
  /**
   * Class reference shared by every handler and by DESCRIPTOR. It is declared first because static
   * fields initialize in textual order, and a later-declared TYPE would still be null when the
   * handlers read it.
   */
  @SuppressWarnings({"all"})
  private static final java.lang.Class<org.welvelix.addons.spacesadministration.portlet.SpacesAdministrationController> TYPE = org.welvelix.addons.spacesadministration.portlet.SpacesAdministrationController.class;
  
  /**
   * resetToDefaults takes no arguments, so the lookup passes no parameter types and the control
   * parameter list is empty.
   */
  @SuppressWarnings({"all"})
  private static final juzu.impl.request.ControllerHandler<juzu.request.Phase.Resource> resetToDefaultsHandler = new juzu.impl.request.ControllerHandler<juzu.request.Phase.Resource>("SpacesAdministrationController.resetToDefaults", juzu.request.Phase.RESOURCE, TYPE, juzu.impl.common.Tools.safeGetMethod(TYPE, "resetToDefaults"), java.util.Arrays.<juzu.impl.request.ControlParameter>asList());
  public static juzu.request.Phase.Resource.Dispatch resetToDefaults() {
    return juzu.impl.request.Request.createResourceDispatch(resetToDefaultsHandler);
  }
  
  @SuppressWarnings({"all"})
  private static final juzu.impl.request.ControllerHandler<juzu.request.Phase.Resource> getMembershipsHandler = new juzu.impl.request.ControllerHandler<juzu.request.Phase.Resource>("SpacesAdministrationController.getMemberships", juzu.request.Phase.RESOURCE, TYPE, juzu.impl.common.Tools.safeGetMethod(TYPE, "getMemberships"), java.util.Arrays.<juzu.impl.request.ControlParameter>asList());
  public static juzu.request.Phase.Resource.Dispatch getMemberships() {
    return juzu.impl.request.Request.createResourceDispatch(getMembershipsHandler);
  }
  
  /**
   * The lookup passes String.class so it matches delete(String). The single PhaseParameter named
   * membership, typed String with SINGLE cardinality, tells Juzu to bind one request value to that
   * argument.
   */
  @SuppressWarnings({"all"})
  private static final juzu.impl.request.ControllerHandler<juzu.request.Phase.Resource> deleteHandler = new juzu.impl.request.ControllerHandler<juzu.request.Phase.Resource>("SpacesAdministrationController.delete", juzu.request.Phase.RESOURCE, TYPE, juzu.impl.common.Tools.safeGetMethod(TYPE, "delete", java.lang.String.class), java.util.Arrays.<juzu.impl.request.ControlParameter>asList(new juzu.impl.request.PhaseParameter("membership", java.lang.String.class, java.lang.String.class, juzu.impl.common.Cardinality.SINGLE, null)));
  /**
   * The membership value goes to the dispatch in the same position as the one PhaseParameter
   * declared on deleteHandler.
   */
  public static juzu.request.Phase.Resource.Dispatch delete(java.lang.String membership) {
    return juzu.impl.request.Request.createResourceDispatch(deleteHandler, membership);
  }
  
  /**
   * Same shape as deleteHandler: one String argument, bound from a single membership request
   * parameter.
   */
  @SuppressWarnings({"all"})
  private static final juzu.impl.request.ControllerHandler<juzu.request.Phase.Resource> addHandler = new juzu.impl.request.ControllerHandler<juzu.request.Phase.Resource>("SpacesAdministrationController.add", juzu.request.Phase.RESOURCE, TYPE, juzu.impl.common.Tools.safeGetMethod(TYPE, "add", java.lang.String.class), java.util.Arrays.<juzu.impl.request.ControlParameter>asList(new juzu.impl.request.PhaseParameter("membership", java.lang.String.class, java.lang.String.class, juzu.impl.common.Cardinality.SINGLE, null)));
  public static juzu.request.Phase.Resource.Dispatch add(java.lang.String membership) {
    return juzu.impl.request.Request.createResourceDispatch(addHandler, membership);
  }
  
  /**
   * index is the only handler in the VIEW phase; every other handler here uses RESOURCE.
   */
  @SuppressWarnings({"all"})
  private static final juzu.impl.request.ControllerHandler<juzu.request.Phase.View> indexHandler = new juzu.impl.request.ControllerHandler<juzu.request.Phase.View>("SpacesAdministrationController.index", juzu.request.Phase.VIEW, TYPE, juzu.impl.common.Tools.safeGetMethod(TYPE, "index"), java.util.Arrays.<juzu.impl.request.ControlParameter>asList());
  /**
   * Creates a view dispatch rather than a resource dispatch, matching the VIEW phase of
   * indexHandler.
   */
  public static juzu.request.Phase.View.Dispatch index() {
    return juzu.impl.request.Request.createViewDispatch(indexHandler);
  }
  
  @SuppressWarnings({"all"})
  private static final juzu.impl.request.ControllerHandler<juzu.request.Phase.Resource> getI18nHandler = new juzu.impl.request.ControllerHandler<juzu.request.Phase.Resource>("SpacesAdministrationController.getI18n", juzu.request.Phase.RESOURCE, TYPE, juzu.impl.common.Tools.safeGetMethod(TYPE, "getI18n"), java.util.Arrays.<juzu.impl.request.ControlParameter>asList());
  public static juzu.request.Phase.Resource.Dispatch getI18n() {
    return juzu.impl.request.Request.createResourceDispatch(getI18nHandler);
  }
  
  /**
   * Must come after all handler fields so none is still null when the list is built. A handler
   * left out of this list is not part of the controller's descriptor.
   */
  public final static juzu.impl.plugin.controller.descriptor.ControllerDescriptor DESCRIPTOR = new juzu.impl.plugin.controller.descriptor.ControllerDescriptor(TYPE, java.util.Arrays.<juzu.impl.request.ControllerHandler<?>>asList(
    resetToDefaultsHandler,
    getMembershipsHandler,
    deleteHandler,
    addHandler,
    indexHandler,
    getI18nHandler
  ) );
}
