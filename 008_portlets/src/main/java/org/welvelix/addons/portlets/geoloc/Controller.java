/*
 * Reads and writes four geoloc profile attributes of the signed-in user through the organization
 * service. The view fills its template from them, with an empty string for an anonymous user and
 * for any attribute never set. The setGeoloc resource writes all four for the request's remote
 * user. The controller holds no state, so every render reads the profile anew.
 */
package org.welvelix.addons.portlets.geoloc;

import java.util.Map;

import javax.inject.Inject;

import juzu.Path;
import juzu.Resource;
import juzu.Response;
import juzu.View;
import juzu.request.RenderContext;
import juzu.request.ResourceContext;
import juzu.template.Template;

import org.welvelix.services.organization.OrganizationService;

/**
 * The current user's location, kept in the user's profile attributes.
 */
public class Controller {

  static final String LATITUDE = "geoloc.latitude";

  static final String LONGITUDE = "geoloc.longitude";

  static final String COUNTRY = "geoloc.country";

  static final String CODE = "geoloc.countryCode";

  @Inject
  OrganizationService organizationService;

  @Inject
  @Path("index.gtmpl")
  Template indexTemplate;

  @View
  public Response.Render index(RenderContext renderContext) {
    String user = renderContext.getSecurityContext().getRemoteUser();
    // An anonymous render uses an empty map, so the organization service is never asked about a
    // null user.
    Map<String, String> profile = user == null ? Map.of() : organizationService.getProfileAttributes(user);
    return indexTemplate.with()
                        .set("user", user == null ? "" : user)
                        .set("latitude", profile.getOrDefault(LATITUDE, ""))
                        .set("longitude", profile.getOrDefault(LONGITUDE, ""))
                        .set("country", profile.getOrDefault(COUNTRY, ""))
                        .set("code", profile.getOrDefault(CODE, ""))
                        .ok();
  }

  @Resource
  public Response.Content setGeoloc(String latitude, String longitude, String country, String code, ResourceContext resourceContext) {
    String user = resourceContext.getSecurityContext().getRemoteUser();
    // An anonymous call gets 401 and writes nothing.
    if (user == null) {
      return Response.content(401, "Only a signed-in user has a location");
    }
    // The four attributes are written one by one under their geoloc keys, with the values exactly
    // as the request gave them.
    organizationService.setProfileAttribute(user, LATITUDE, latitude);
    organizationService.setProfileAttribute(user, LONGITUDE, longitude);
    organizationService.setProfileAttribute(user, COUNTRY, country);
    organizationService.setProfileAttribute(user, CODE, code);
    return Response.ok("The location of " + user + " is saved");
  }
}
