package org.welvelix.wiki.service;

/**
 * Stand-in for the portal's wiki service, which a populator binds and no line calls.
 */
public class WikiService {
}
