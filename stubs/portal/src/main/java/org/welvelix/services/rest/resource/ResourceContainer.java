package org.welvelix.services.rest.resource;

/**
 * Stand-in for the portal's mark of a component that is a REST resource: the host serves it under
 * /rest.
 */
public interface ResourceContainer {
}
