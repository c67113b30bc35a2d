package org.welvelix.container.xml;

/**
 * Stand-in for a named parameter of a component's init-params.
 */
public abstract class Parameter {

  private String name;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
