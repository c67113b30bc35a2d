/*
 * Holds the Juzu application descriptor for the reputation package, created from this class once
 * at construction; a creation failure aborts the constructor.
 */
package org.welvelix.addons.gamification.portlets.profile.reputation;

import juzu.impl.plugin.application.descriptor.ApplicationDescriptor;

/**
 * The application.
 */
public class Application {

  private final ApplicationDescriptor descriptor;

  public Application() throws Exception {
    ApplicationDescriptor descriptor = ApplicationDescriptor.create(getClass());

    this.descriptor = descriptor;
  }

  public ApplicationDescriptor getDescriptor() {
    return descriptor;
  }
}
