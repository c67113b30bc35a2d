/*
 * Builds this class's Juzu application descriptor once, at construction, and returns it unchanged;
 * construction may throw any exception.
 */
package org.welvelix.addons.portlets.responsive;

import juzu.impl.plugin.application.descriptor.ApplicationDescriptor;

public class Application
{

   private final ApplicationDescriptor descriptor;

   public Application() throws Exception
   {
      this.descriptor = ApplicationDescriptor.create(getClass());
   }

   public ApplicationDescriptor getDescriptor() {
      return descriptor;
   }

}
