/*
 * Holds the Juzu application descriptor for this package, built once from this class when
 * constructed.
 */
package org.welvelix.addons.sdpDemo.populator.portlet.populator;

import juzu.impl.plugin.application.descriptor.ApplicationDescriptor;

public class Application {

  private final ApplicationDescriptor descriptor;

  public Application() throws Exception {
    this.descriptor = ApplicationDescriptor.create(getClass());
  }

  public ApplicationDescriptor getDescriptor() {
    return descriptor;
  }

}
