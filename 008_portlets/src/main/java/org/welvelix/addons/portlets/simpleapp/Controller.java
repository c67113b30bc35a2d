/*
 * Renders its template with the request's remote user, or with an empty string when nobody is
 * signed in.
 */
package org.welvelix.addons.portlets.simpleapp;

import javax.inject.Inject;

import juzu.Path;
import juzu.Response;
import juzu.View;
import juzu.request.RenderContext;
import juzu.template.Template;

/**
 * Renders its template for the current user.
 */
public class Controller {

  @Inject
  @Path("index.gtmpl")
  Template indexTemplate;

  @View
  public Response.Render index(RenderContext renderContext) {
    String user = renderContext.getSecurityContext().getRemoteUser();
    return indexTemplate.with().set("user", user == null ? "" : user).ok();
  }
}
