package org.welvelix.calendar.service;

/**
 * Stand-in for the portal's calendar service, which a populator binds and no line calls.
 */
public class CalendarService {
}
