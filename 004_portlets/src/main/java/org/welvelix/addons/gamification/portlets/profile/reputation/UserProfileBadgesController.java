/*
 * Renders the user badges page. The index view fills the injected index.gtmpl template with the
 * current user, under the name user, and answers with status OK.
 */
package org.welvelix.addons.gamification.portlets.profile.reputation;

import javax.inject.Inject;

import juzu.Path;
import juzu.Response;
import juzu.View;

import org.welvelix.addons.gamification.portlets.profile.reputation.templates.index;
import org.welvelix.addons.gamification.portlets.common.BaseController;

/**
 * The badges page.
 */
public class UserProfileBadgesController extends BaseController {

  @Inject
  @Path("index.gtmpl")
  index indexTemplate;

  @View
  public Response.Content index() {
    return indexTemplate.with().set("user", getCurrentUser()).ok();
  }
}
