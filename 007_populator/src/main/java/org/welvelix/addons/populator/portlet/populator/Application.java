/*
 * Builds the Juzu application descriptor once from the instance's runtime class; any exception
 * from create aborts construction.
 */
package org.welvelix.addons.populator.portlet.populator;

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
