package org.welvelix.container.xml;

/**
 * Stand-in for an object-param of a component's init-params.
 */
public class ObjectParameter extends Parameter {

  private Object object;

  public Object getObject() {
    return object;
  }

  public void setObject(Object object) {
    this.object = object;
  }
}
