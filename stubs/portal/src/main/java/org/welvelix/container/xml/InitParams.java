package org.welvelix.container.xml;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the init-params that the container hands a component, by name.
 */
public class InitParams {

  private final Map<String, Parameter> parameters = new LinkedHashMap<>();

  public void addParameter(Parameter parameter) {
    parameters.put(parameter.getName(), parameter);
  }

  public ValueParam getValueParam(String name) {
    return parameters.get(name) instanceof ValueParam valueParam ? valueParam : null;
  }
}
