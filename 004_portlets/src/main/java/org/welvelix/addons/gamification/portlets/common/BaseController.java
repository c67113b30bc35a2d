package org.welvelix.addons.gamification.portlets.common;

/**
 * Base class for the portlet controllers.
 */

public abstract class BaseController {
}
