package org.welvelix.addons.gamification.portlets.common;

import org.welvelix.services.security.ConversationState;

/**
 * Base class for the portlet controllers.
 */

public abstract class BaseController {

  /** The user of the portal's current identity, null for an anonymous one. */
  protected String getCurrentUser() {
    ConversationState state = ConversationState.getCurrent();
    return state == null ? null : state.getIdentity().getUserId();
  }
}
