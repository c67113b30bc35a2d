package org.welvelix.poll.service;

/**
 * Stand-in for the portal's poll service, which a populator binds and no line calls.
 */
public class PollService {
}
