package org.welvelix.container.xml;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the init-params that the container hands a component, by name.
 */
public class InitParams {

  private final Map<String, Parameter> parameters = new LinkedHashMap<>();

  public void addParameter(Parameter parameter) {
    parameters.put(parameter.getName(), parameter);
  }

  public void addParam(Parameter parameter) {
    addParameter(parameter);
  }

  public ValueParam getValueParam(String name) {
    return parameters.get(name) instanceof ValueParam valueParam ? valueParam : null;
  }

  /** The objects of the object-params that are of that type. */
  public <T> List<T> getObjectParamValues(Class<T> type) {
    return parameters.values().stream()
                     .filter(ObjectParameter.class::isInstance)
                     .map(parameter -> ((ObjectParameter) parameter).getObject())
                     .filter(type::isInstance)
                     .map(type::cast)
                     .toList();
  }
}
