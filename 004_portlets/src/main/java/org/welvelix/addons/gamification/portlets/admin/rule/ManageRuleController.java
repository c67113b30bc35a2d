/*
 * Serves the rule administration page. index renders the injected index.gtmpl with the current
 * user as user. init answers the page script's resource request with getUserInfo's answer for the
 * request's security context.
 */
package org.welvelix.addons.gamification.portlets.admin.rule;

import javax.inject.Inject;

import juzu.Path;
import juzu.Resource;
import juzu.Response;
import juzu.request.SecurityContext;
import juzu.View;

import org.welvelix.addons.gamification.portlets.admin.rule.templates.index;
import org.welvelix.addons.gamification.portlets.common.BaseController;

/**
 * The rule administration page and what its script needs to know of the user.
 */
public class ManageRuleController extends BaseController {

  @Inject
  @Path("index.gtmpl")
  index indexTemplate;

  @View
  public Response.Content index() {
    return indexTemplate.with().set("user", getCurrentUser()).ok();
  }

  /**
   * The page's script calls this as a resource, and the tests read an administrator flag from its
   * JSON answer.
   */
  @Resource
  public Response.Content init(SecurityContext securityContext) {
    return getUserInfo(securityContext);
  }
}
