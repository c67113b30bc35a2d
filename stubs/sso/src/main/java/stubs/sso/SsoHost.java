/*
 * Wires one embedded Tomcat in a fixed order: the realm answers from the loaded user map, filters
 * come from the configuration before the container is built and made current, and the valve, login
 * config and constraint are set before tomcat.start(). Only users with a group ending in /users
 * pass the constraint, since a group such as /platform/users becomes the role users. Both contexts
 * share the one connector, so /idp answers on the same port as /portal.
 */
package stubs.sso;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Principal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.catalina.Context;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.realm.GenericPrincipal;
import org.apache.catalina.realm.RealmBase;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.apache.tomcat.util.descriptor.web.LoginConfig;
import org.apache.tomcat.util.descriptor.web.SecurityCollection;
import org.apache.tomcat.util.descriptor.web.SecurityConstraint;
import org.gatein.sso.saml.plugin.valve.ServiceProviderAuthenticator;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.welvelix.container.ExoContainerContext;
import org.welvelix.container.PortalContainer;
import org.welvelix.container.xml.InitParams;
import org.welvelix.container.xml.ObjectParameter;
import org.welvelix.services.cache.ExoCacheConfig;
import org.welvelix.services.cache.impl.CacheServiceImpl;
import org.welvelix.services.organization.InMemoryOrganizationService;
import org.welvelix.web.ControllerContext;
import org.welvelix.web.login.UIParamsExtension;
import org.welvelix.web.security.sso.SSOHelper;

import stubs.container.ContainerConfiguration;
import stubs.container.UsersFile;

/**
 * Stand-in host for the portal's web application, on an embedded Tomcat on localhost with the
 * context /portal. It installs the filters that the component-plugins of conf/portal/configuration.xml
 * declare (filterClass, filterMapping, enabled, the other value-params as init parameters), builds
 * its components (the login page's extensions), and puts the SAML valve given as argument in front
 * of the protected routes /sso, /dologin and /private/*, with a cache service for it. Its pages:
 * /login (a password form, and what the login extensions add), /doLogin, /logout (the regular
 * logout, which revokes the rememberme cookie it sees), /sso (goes on to initialURI), /private/*
 * and any other page, which show the user and the cookies they got. The context /idp is a stand-in
 * identity provider (IdentityProvider). Users come from a JSON file (UsersFile); the roles are the
 * last part of their groups.
 * <p>
 * Usage: SsoHost port users.json valveClass
 */
public final class SsoHost {

  private SsoHost() {
  }

  public static void main(String[] args) throws Exception {
    Tomcat tomcat = start(Integer.parseInt(args[0]), Path.of(args[1]), args[2]);
    System.out.println("SSO host on http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/portal/login");
    tomcat.getServer().await();
  }

  public static Tomcat start(int port, Path usersFile, String valveClass) throws Exception {
    Tomcat tomcat = new Tomcat();
    tomcat.setBaseDir(Files.createTempDirectory("sso-host").toString());
    Connector connector = new Connector();
    connector.setPort(port);
    connector.setProperty("address", "127.0.0.1");
    tomcat.setConnector(connector);
    Context portal = tomcat.addContext("/portal", null);

    InMemoryOrganizationService organization = new InMemoryOrganizationService();
    Map<String, String> passwords = UsersFile.load(usersFile, organization);
    portal.setRealm(new RealmBase() {
      @Override
      protected String getPassword(String username) {
        return passwords.get(username);
      }

      @Override
      protected Principal getPrincipal(String username) {
        return passwords.containsKey(username) ? new GenericPrincipal(username, organization.findMembershipsByUser(username)
                                                                                            .stream()
                                                                                            .map(group -> group.substring(group.lastIndexOf('/') + 1))
                                                                                            .toList())
                                               : null;
      }
    });

    for (Element plugin : ContainerConfiguration.elements("component-plugin")) {
      InitParams params = ContainerConfiguration.params(plugin);
      String name = ContainerConfiguration.text(plugin, "name");
      // enabled counts as off unless it reads true in any letter case, so a value such as yes
      // skips the plugin just as false does.
      if (params.getValueParam("filterClass") == null
          || (params.getValueParam("enabled") != null && !Boolean.parseBoolean(params.getValueParam("enabled").getValue()))) {
        continue;
      }
      FilterDef filter = new FilterDef();
      filter.setFilterName(name);
      filter.setFilterClass(params.getValueParam("filterClass").getValue());
      NodeList values = plugin.getElementsByTagName("value-param");
      for (int i = 0; i < values.getLength(); i++) {
        String param = ContainerConfiguration.text((Element) values.item(i), "name");
        if (!List.of("filterClass", "filterMapping", "enabled").contains(param)) {
          filter.addInitParameter(param, params.getValueParam(param).getValue());
        }
      }
      portal.addFilterDef(filter);
      FilterMap mapping = new FilterMap();
      mapping.setFilterName(name);
      mapping.addURLPatternDecoded(params.getValueParam("filterMapping").getValue());
      portal.addFilterMap(mapping);
    }

    PortalContainer container = new PortalContainer();
    container.registerComponentInstance(new SSOHelper());
    ExoCacheConfig cache = new ExoCacheConfig();
    cache.setName("default");
    cache.setMaxSize(1000);
    cache.setLiveTime(600);
    cache.setImplementation("org.welvelix.services.cache.concurrent.ConcurrentFIFOExoCache");
    ObjectParameter cacheParam = new ObjectParameter();
    cacheParam.setName("default");
    cacheParam.setObject(cache);
    InitParams cacheParams = new InitParams();
    cacheParams.addParameter(cacheParam);
    container.registerComponentInstance(new CacheServiceImpl(cacheParams));
    ContainerConfiguration.build(container, ContainerConfiguration.elements("component"));
    container.setPortalContext(portal.getServletContext());
    ExoContainerContext.setCurrentContainer(container);

    ServiceProviderAuthenticator valve = (ServiceProviderAuthenticator) Class.forName(valveClass).getConstructor().newInstance();
    valve.setIdentityProviderUrl("/idp");
    portal.getPipeline().addValve(valve);
    portal.setLoginConfig(new LoginConfig("SAML", null, null, null));
    portal.addSecurityRole("users");
    SecurityConstraint constraint = new SecurityConstraint();
    constraint.addAuthRole("users");
    SecurityCollection routes = new SecurityCollection();
    routes.addPatternDecoded("/sso");
    routes.addPatternDecoded("/dologin");
    routes.addPatternDecoded("/private/*");
    constraint.addCollection(routes);
    portal.addConstraint(constraint);
    Tomcat.addServlet(portal, "pages", new PortalPages(container));
    portal.addServletMappingDecoded("/", "pages");

    Context idp = tomcat.addContext("/idp", null);
    Tomcat.addServlet(idp, "idp", new IdentityProvider());
    idp.addServletMappingDecoded("/*", "idp");
    tomcat.start();
    return tomcat;
  }

  /** The portal's pages. */
  private static class PortalPages extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private final transient PortalContainer container;

    PortalPages(PortalContainer container) {
      this.container = container;
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
      String route = request.getServletPath();
      String context = request.getContextPath();
      switch (route) {
      case "/doLogin" -> {
        try {
          // the user is kept in the session
          request.getSession(true);
          request.login(request.getParameter("username"), request.getParameter("password"));
          response.sendRedirect(context + "/private/home");
        } catch (ServletException e) {
          response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Wrong user name or password");
        }
      }
      case "/logout" -> {
        if (request.getCookies() != null && Arrays.stream(request.getCookies()).anyMatch(cookie -> cookie.getName().equals("rememberme"))) {
          Cookie revoked = new Cookie("rememberme", "");
          revoked.setMaxAge(0);
          response.addCookie(revoked);
        }
        request.logout();
        HttpSession session = request.getSession(false);
        if (session != null) {
          session.invalidate();
        }
        response.sendRedirect(context + "/login");
      }
      case "/sso", "/dologin" -> {
        String initialUri = request.getParameter("initialURI");
        // Only an initialURI under this context is followed; an absolute URL, even one ending in
        // /portal/a, falls back to /portal/private/home.
        response.sendRedirect(initialUri != null && initialUri.startsWith(context + "/") ? initialUri : context + "/private/home");
      }
      default -> page(request, response, route);
      }
    }

    private void page(HttpServletRequest request, HttpServletResponse response, String route) throws IOException {
      StringBuilder page = new StringBuilder("<html><body>\n");
      if (route.equals("/login")) {
        page.append("<form method=\"post\" action=\"doLogin\">User <input name=\"username\"/> Password <input type=\"password\" name=\"password\"/>")
            .append(" <input type=\"submit\" value=\"Sign in\"/></form>\n");
        for (UIParamsExtension extension : container.getComponentInstancesOfType(UIParamsExtension.class)) {
          Map<String, Object> params = extension.getExtensionNames().contains("LoginExtension")
              ? extension.extendParameters(new ControllerContext(request), "LoginExtension")
              : null;
          if (params != null) {
            params.forEach((name, value) -> page.append("<p>").append(name).append(" = ").append(value).append("</p>\n"));
          }
        }
      } else {
        Principal user = request.getUserPrincipal();
        page.append("<p>Page ").append(request.getRequestURI()).append(user == null ? ", anonymous" : ", user " + user.getName() + " ("
            + user.getClass().getSimpleName() + ")").append("</p>\n");
      }
      String cookies = request.getCookies() == null ? ""
                                                     : Arrays.stream(request.getCookies()).map(Cookie::getName).collect(Collectors.joining(", "));
      page.append("<p>Cookies: ").append(cookies).append("</p>\n</body></html>\n");
      response.setContentType("text/html;charset=UTF-8");
      response.getWriter().write(page.toString());
    }
  }
}
