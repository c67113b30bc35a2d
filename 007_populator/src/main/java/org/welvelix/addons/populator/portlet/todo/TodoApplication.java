package org.welvelix.addons.populator.portlet.todo;

import javax.inject.Inject;

import juzu.Path;
import juzu.Response;
import juzu.View;
import juzu.template.Template;

import org.welvelix.addons.populator.portlet.todo.templates.index;
import org.welvelix.addons.populator.portlet.todo.templates.james;
import org.welvelix.addons.populator.portlet.todo.templates.john;
import org.welvelix.addons.populator.portlet.todo.templates.mary;
import org.welvelix.addons.populator.portlet.todo.templates.robert;
import org.welvelix.services.security.ConversationState;

/**
 * The todo list of the current user: the demo users have their own, anyone else gets the default
 * one.
 */
public class TodoApplication {

  @Inject
  @Path("index.gtmpl")
  index index;

  @Inject
  @Path("john.gtmpl")
  john john;

  @Inject
  @Path("mary.gtmpl")
  mary mary;

  @Inject
  @Path("james.gtmpl")
  james james;

  @Inject
  @Path("robert.gtmpl")
  robert robert;

  @View
  public Response.Content index() {
    ConversationState state = ConversationState.getCurrent();
    // Without a conversation the id is the empty string, which falls to the default case of the
    // switch.
    String user = state == null ? "" : state.getIdentity().getUserId();
    Template list = switch (user) {
    case "john" -> john;
    case "mary" -> mary;
    case "james" -> james;
    case "robert" -> robert;
    default -> index;
    };
    return list.ok();
  }
}
