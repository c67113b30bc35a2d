/*
 * Holds a Juzu application descriptor that is built once from this class when the object is
 * constructed.
 */
package org.welvelix.addons.gamification.portlets.admin.badge;

import juzu.impl.plugin.application.descriptor.ApplicationDescriptor;

/**
 * Represent an application
 */
public class Application
{

   private final ApplicationDescriptor descriptor;

   public Application() throws Exception {
      // Uses the runtime class, so a subclass gets its own descriptor.
      this.descriptor = ApplicationDescriptor.create(this.getClass());
   }

   public ApplicationDescriptor getDescriptor()
   {
      return descriptor;
   }
}
