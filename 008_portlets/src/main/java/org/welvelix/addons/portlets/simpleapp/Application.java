/*
 * Builds the Juzu application descriptor for the runtime class of this object once, at
 * construction, and serves it unchanged; creation errors propagate from the constructor.
 */
package org.welvelix.addons.portlets.simpleapp;

import juzu.impl.plugin.application.descriptor.ApplicationDescriptor;

public class Application
{

   private final ApplicationDescriptor descriptor;

   public Application() throws Exception {
      descriptor = ApplicationDescriptor.create(getClass());
   }

   public ApplicationDescriptor getDescriptor() {
      return descriptor;
   }

}
