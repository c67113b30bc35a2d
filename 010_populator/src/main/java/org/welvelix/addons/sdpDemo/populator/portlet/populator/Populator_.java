/*
 * Wires three Populator methods into Juzu. It registers one view handler and two resource
 * handlers. Each is a static ControllerHandler bound by reflection to the Populator method of that
 * name. The static factories turn a call into a request dispatch for the matching handler.
 * DESCRIPTOR gathers all the handlers so the framework can route requests to them.
 */
package org.welvelix.addons.sdpDemo.populator.portlet.populator;

import java.util.Arrays;

import juzu.impl.common.Cardinality;
import juzu.impl.common.Tools;
import juzu.impl.plugin.controller.descriptor.ControllerDescriptor;
import juzu.impl.request.ControlParameter;
import juzu.impl.request.ControllerHandler;
import juzu.impl.request.PhaseParameter;
import juzu.impl.request.Request;
import juzu.request.Phase;

public class Populator_ {

  private static final Class<Populator> TYPE = Populator.class;

  private static final ControllerHandler<Phase.View> indexHandler = new ControllerHandler<Phase.View>("Populator.index", Phase.VIEW, TYPE, Tools.safeGetMethod(TYPE, "index"), Arrays.<ControlParameter> asList());


  public static Phase.View.Dispatch index() {
    return Request.createViewDispatch(indexHandler);
  }

  /**
   * Declares one single-valued String parameter named scenarioName, which must match
   * Populator.populate(String) so the method lookup finds it.
   */
  private static final ControllerHandler<Phase.Resource> populateHandler = new ControllerHandler<Phase.Resource>("Populator.populate", Phase.RESOURCE, TYPE, Tools.safeGetMethod(TYPE, "populate", String.class), Arrays.<ControlParameter> asList(new PhaseParameter<String>("scenarioName", String.class, String.class, Cardinality.SINGLE, null)));


  public static Phase.Resource.Dispatch populate(java.lang.String scenarioName) {
    return Request.createResourceDispatch(populateHandler, scenarioName);
  }

  private static final ControllerHandler<Phase.Resource> elementsHandler = new ControllerHandler<Phase.Resource>("Populator.elements", Phase.RESOURCE, TYPE, Tools.safeGetMethod(TYPE, "elements"), Arrays.<ControlParameter> asList());


  public static Phase.Resource.Dispatch elements() {
    return Request.createResourceDispatch(elementsHandler);
  }


  /**
   * Declared after all handler fields so static initialisation has already set them. A handler
   * left out of this list is not registered.
   */
  public static final ControllerDescriptor DESCRIPTOR = new ControllerDescriptor(TYPE, Arrays.asList(indexHandler, populateHandler, elementsHandler));

}
