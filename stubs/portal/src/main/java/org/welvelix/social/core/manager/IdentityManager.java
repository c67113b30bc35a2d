package org.welvelix.social.core.manager;

/**
 * Stand-in for the social identities, which a populator binds and no line calls.
 */
public class IdentityManager {
}
