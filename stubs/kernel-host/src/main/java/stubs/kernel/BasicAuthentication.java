/*
 * Runs before resource matching, at authentication priority, and clears the current identity
 * first, so that a request without Basic credentials carries none left by an earlier one; a
 * signed-in user is set both as conversation state and as the security context that role checks
 * read.
 */
package stubs.kernel;

import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.Base64;
import java.util.Map;

import javax.annotation.Priority;
import javax.ws.rs.Priorities;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.PreMatching;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.welvelix.services.organization.OrganizationService;
import org.welvelix.services.security.ConversationState;
import org.welvelix.services.security.Identity;

/**
 * Stand-in for the portal's sign-in on its REST services: the HTTP Basic user becomes the current
 * identity, in the roles named by the last part of its groups (member:/platform/users: users).
 * Wrong credentials answer 401; a request without any has no identity.
 */
@PreMatching
@Priority(Priorities.AUTHENTICATION)
class BasicAuthentication implements ContainerRequestFilter {

  private final Map<String, String> passwords;

  private final OrganizationService organization;

  BasicAuthentication(Map<String, String> passwords, OrganizationService organization) {
    this.passwords = passwords;
    this.organization = organization;
  }

  @Override
  public void filter(ContainerRequestContext request) {
    ConversationState.setCurrent(null);
    String header = request.getHeaderString("Authorization");
    if (header == null || !header.startsWith("Basic ")) {
      return;
    }
    String[] credentials = new String(Base64.getDecoder().decode(header.substring("Basic ".length())), StandardCharsets.UTF_8).split(":", 2);
    if (credentials.length != 2 || !credentials[1].equals(passwords.get(credentials[0]))) {
      request.abortWith(Response.status(Response.Status.UNAUTHORIZED).header("WWW-Authenticate", "Basic realm=\"portal\"").build());
      return;
    }
    String user = credentials[0];
    ConversationState.setCurrent(new ConversationState(new Identity(user)));
    request.setSecurityContext(new SecurityContext() {
      @Override
      public Principal getUserPrincipal() {
        return () -> user;
      }

      @Override
      public boolean isUserInRole(String role) {
        return organization.findMembershipsByUser(user).stream().anyMatch(membership -> membership.endsWith("/" + role));
      }

      @Override
      public boolean isSecure() {
        return false;
      }

      @Override
      public String getAuthenticationScheme() {
        return BASIC_AUTH;
      }
    });
  }
}
