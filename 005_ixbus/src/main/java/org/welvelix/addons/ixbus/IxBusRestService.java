/*
 * Exposes two GET endpoints, for members of users, that ask IxbusConnectorService for the calling
 * user's IXBUS folders or pending actions. Both answers go through one conversion into HTTP.
 */
package org.welvelix.addons.ixbus;

import java.util.List;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.welvelix.addons.ixbus.entity.DocumentEntity;
import org.welvelix.services.rest.resource.ResourceContainer;
import org.welvelix.services.security.ConversationState;

/**
 * The current user's IXBUS folders and actions.
 */
@Path("/ixbus")
public class IxBusRestService implements ResourceContainer {

  private final IxbusConnectorService connector;

  public IxBusRestService(IxbusConnectorService connector) {
    this.connector = connector;
  }

  @GET
  @Path("/folders")
  @Produces(MediaType.APPLICATION_JSON)
  @RolesAllowed("users")
  public Response getFolders() {
    // The user comes from the current conversation, not from the request, so a caller cannot name
    // another user.
    return toFoldersResponse(connector.getUserFolders(ConversationState.getCurrent().getIdentity().getUserId()));
  }

  @GET
  @Path("/actions")
  @Produces(MediaType.APPLICATION_JSON)
  @RolesAllowed("users")
  public Response getActions() {
    // A user without an IXBUS account gets 200 with an empty list. When IXBUS cannot be read, the
    // connector gives null, which becomes 503.
    return toFoldersResponse(connector.getUserActions(ConversationState.getCurrent().getIdentity().getUserId()));
  }

  /**
   * 503 when IXBUS could not be read, else 200 with the folders, none or more.
   */
  static Response toFoldersResponse(List<DocumentEntity> folders) {
    return folders == null ? Response.status(Response.Status.SERVICE_UNAVAILABLE).build() : Response.ok(folders).build();
  }
}
