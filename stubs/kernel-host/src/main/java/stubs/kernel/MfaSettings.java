/*
 * Takes the first of the request's acceptable languages for every system's help, and answers each
 * system's type, help title and help content as one JSON array.
 */
package stubs.kernel;

import java.util.Locale;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.welvelix.container.ExoContainerContext;
import org.welvelix.mfa.api.MfaSystemService;

/**
 * Stand-in for the portal's MFA settings: lists the second factor systems of the container, with
 * their help in the request's language.
 */
@Path("/mfa/systems")
public class MfaSettings {

  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public String getSystems(@Context HttpHeaders headers) {
    Locale locale = headers.getAcceptableLanguages().isEmpty() ? Locale.ENGLISH : headers.getAcceptableLanguages().get(0);
    JSONArray systems = new JSONArray();
    for (MfaSystemService system : ExoContainerContext.getCurrentContainer().getComponentInstancesOfType(MfaSystemService.class)) {
      systems.put(new JSONObject().put("type", system.getType())
                                  .put("helpTitle", system.getHelpTitle(locale))
                                  .put("helpContent", system.getHelpContent(locale)));
    }
    return systems.toString();
  }
}
