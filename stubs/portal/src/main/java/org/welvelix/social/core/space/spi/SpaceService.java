package org.welvelix.social.core.space.spi;

/**
 * Stand-in for the portal's spaces, which a populator binds and no line calls.
 */
public class SpaceService {
}
