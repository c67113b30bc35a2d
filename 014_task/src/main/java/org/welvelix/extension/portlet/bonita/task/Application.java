/*
 * Builds the Juzu application descriptor once from this class when constructed, and getDescriptor
 * returns that same instance.
 */
package org.welvelix.extension.portlet.bonita.task;

import juzu.impl.plugin.application.descriptor.ApplicationDescriptor;

public class Application
{
    private final ApplicationDescriptor descriptor;

    public Application() throws Exception
    {
        this.descriptor = ApplicationDescriptor.create(getClass());
    }

    public ApplicationDescriptor getDescriptor()
    {
        return descriptor;
    }
}
