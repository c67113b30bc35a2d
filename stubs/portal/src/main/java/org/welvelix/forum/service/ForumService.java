package org.welvelix.forum.service;

/**
 * Stand-in for the portal's forum service, which a populator binds and no line calls.
 */
public class ForumService {
}
