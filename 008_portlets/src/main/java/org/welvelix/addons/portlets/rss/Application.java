/*
 * Holds a Juzu application descriptor built once, in the constructor, from the runtime class of
 * the instance; creation failures propagate as exceptions.
 */
package org.welvelix.addons.portlets.rss;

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
