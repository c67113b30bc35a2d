/*
 * Builds a Juzu application descriptor from this class once and returns it on request.
 */
package org.welvelix.addons.gamification.portlets.admin.rule;

import juzu.impl.plugin.application.descriptor.ApplicationDescriptor;

/**
 * Juzu descriptor for the Admin gamification rule portlet.
 *
 */
public class Application {

  private final ApplicationDescriptor descriptor;

  public Application() throws Exception {
    // Any failure from create propagates through the constructor's throws clause.
    descriptor = ApplicationDescriptor.create(getClass());
  }

  public ApplicationDescriptor getDescriptor() {
    return descriptor;
  }

}
