package org.welvelix.addons.gamification.portlets.common;

import juzu.Response;
import juzu.request.SecurityContext;

import org.json.JSONObject;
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

  /** The current user and whether that user administers the gamification, as JSON. */
  protected Response.Content getUserInfo(SecurityContext securityContext) {
    JSONObject user = new JSONObject().put("user", securityContext.getRemoteUser())
                                      .put("administrator", securityContext.isUserInRole("administrators"));
    return Response.ok(user.toString()).withMimeType("application/json");
  }
}
