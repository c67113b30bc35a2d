package org.welvelix.addons.portlets.moodswing;

import juzu.Response;
import juzu.View;
import juzu.request.RenderContext;

/**
 * Asks the user's mood of the day. Its markup is built here: it has no template.
 */
public class MoodSwingApplication {

  @View
  public Response.Render index(RenderContext renderContext) {
    String user = renderContext.getSecurityContext().getRemoteUser();
    return Response.ok("<div class=\"moodswing\"><p>How do you feel today" + (user == null ? "" : ", " + user) + "?</p>"
        + "<ul class=\"moods\"><li>Happy</li><li>Neutral</li><li>Sad</li></ul></div>");
  }
}
