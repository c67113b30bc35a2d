package org.welvelix.services.jcr;

/**
 * Stand-in for the portal's content repository, which a populator binds and no line calls.
 */
public class RepositoryService {
}
