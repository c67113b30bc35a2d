/*
 * Builds a Juzu application descriptor once, by reflecting over this class at construction, and
 * returns that same descriptor on each request.
 */
package org.welvelix.addons.spacesadministration.portlet;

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
