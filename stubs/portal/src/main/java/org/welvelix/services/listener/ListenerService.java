package org.welvelix.services.listener;

/**
 * Stand-in for the portal's event listeners, which a populator binds and no line calls.
 */
public class ListenerService {
}
