package org.welvelix.services.jcr.ext.app;

/**
 * Stand-in for the content repository's session provider, which a populator binds and no line calls.
 */
public class SessionProviderService {
}
