package org.welvelix.container.xml;

/**
 * Stand-in for a value-param of a component's init-params.
 */
public class ValueParam extends Parameter {

  private String value;

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
