package org.welvelix.forum.common.jcr;

/**
 * Stand-in for the forum's data location, which a populator binds and no line calls.
 */
public class KSDataLocation {
}
