package stubs.portlet;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.portlet.Portlet;
import javax.portlet.ResourceURL;
import javax.portlet.ResourceServingPortlet;
import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockPortletContext;
import org.springframework.mock.web.portlet.MockPortletPreferences;
import org.springframework.mock.web.portlet.MockPortletRequest;
import org.springframework.mock.web.portlet.MockPortletSession;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;
import org.springframework.mock.web.portlet.MockResourceRequest;
import org.springframework.mock.web.portlet.MockResourceResponse;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.welvelix.commons.api.settings.SettingService;
import org.welvelix.container.ExoContainerContext;
import org.welvelix.container.PortalContainer;
import org.welvelix.services.organization.InMemoryOrganizationService;
import org.welvelix.services.security.ConversationState;
import org.welvelix.services.security.Identity;

import stubs.container.UsersFile;

/**
 * Stand-in for the portal's portlet container, on Spring's portlet mocks. It reads a part's
 * WEB-INF/portlet.xml as the portal does, creates the portlet named there with its init
 * parameters (juzu.inject=guice) and resource bundle, and runs steps on it for one user, keeping
 * the portlet, its session and preferences across the steps and carrying an action's render
 * parameters into the next render. The user is the remote user and the portal's current identity,
 * in the roles named by the last part of the user's groups. The portal's services that the parts
 * bind are in the current container: the organization service with the users of a users file
 * (UsersFile), the settings store.
 * <p>
 * Usage: PortletHost portlet.xml portletName user users.json step...; a step is render,
 * render:handler, resource:handler, action:handler or preferences (to set the portlet's
 * preferences), each with ?name=value&amp;... parameters
 * (URL-encoded values), the handler being the Juzu handler id, such as
 * ManageDomainsController.init.
 */
public final class PortletHost {

  private final Portlet portlet;

  private final MockPortletContext context;

  private final MockPortletSession session;

  private final MockPortletPreferences preferences = new MockPortletPreferences();

  private final String user;

  private final List<String> roles;

  private Map<String, String[]> renderParameters = new HashMap<>();

  private PortletHost(Portlet portlet, MockPortletContext context, String user, List<String> roles) {
    this.portlet = portlet;
    this.context = context;
    this.session = new MockPortletSession(context);
    this.user = user;
    this.roles = roles;
  }

  public static void main(String[] args) throws Exception {
    PortletHost host = start(Path.of(args[0]), args[1], args[2], Path.of(args[3]));
    for (int i = 4; i < args.length; i++) {
      System.out.println("== " + args[i]);
      System.out.println(host.step(args[i]));
    }
  }

  public static PortletHost start(Path portletXml, String portletName, String user, Path usersFile) throws Exception {
    PortalContainer container = new PortalContainer();
    InMemoryOrganizationService organization = new InMemoryOrganizationService();
    UsersFile.load(usersFile, organization);
    container.registerComponentInstance(organization);
    container.registerComponentInstance(new SettingService());
    ExoContainerContext.setCurrentContainer(container);
    ConversationState.setCurrent(user == null ? null : new ConversationState(new Identity(user)));
    List<String> roles = organization.findMembershipsByUser(user).stream().map(group -> group.substring(group.lastIndexOf('/') + 1)).toList();

    NodeList portlets = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(portletXml.toFile()).getElementsByTagName("portlet");
    for (int i = 0; i < portlets.getLength(); i++) {
      Element declaration = (Element) portlets.item(i);
      if (!portletName.equals(text(declaration, "portlet-name"))) {
        continue;
      }
      MockPortletContext context = new MockPortletContext();
      MockPortletConfig config = new MockPortletConfig(context, portletName);
      config.addInitParameter("juzu.inject", "guice");
      NodeList params = declaration.getElementsByTagName("init-param");
      for (int j = 0; j < params.getLength(); j++) {
        config.addInitParameter(text((Element) params.item(j), "name"), text((Element) params.item(j), "value"));
      }
      String bundleName = text(declaration, "resource-bundle");
      if (bundleName != null) {
        config.setResourceBundle(Locale.ENGLISH, ResourceBundle.getBundle(bundleName, Locale.ENGLISH));
      }
      Portlet portlet = (Portlet) Class.forName(text(declaration, "portlet-class")).getConstructor().newInstance();
      portlet.init(config);
      return new PortletHost(portlet, context, user, roles);
    }
    throw new IllegalArgumentException("No portlet " + portletName + " in " + portletXml);
  }

  /** Runs a step and answers what the portlet wrote, or the render parameters of an action. */
  public String step(String step) throws Exception {
    String[] kindAndQuery = step.split("\\?", 2);
    String[] kind = kindAndQuery[0].split(":", 2);
    Map<String, String[]> parameters = new HashMap<>();
    if (kind.length > 1) {
      parameters.put("juzu.op", new String[] { kind[1] });
    }
    if (kindAndQuery.length > 1) {
      for (String pair : kindAndQuery[1].split("&")) {
        String[] nameAndValue = pair.split("=", 2);
        parameters.put(nameAndValue[0], new String[] { nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8) : "" });
      }
    }
    switch (kind[0]) {
    case "render" -> {
      MockRenderRequest request = prepare(new MockRenderRequest(context), kind.length > 1 ? parameters : withRender(parameters));
      MockRenderResponse response = new MockRenderResponse() {
        @Override
        public ResourceURL createResourceURL() {
          // a resource url without id, as the portal makes them; the mock cannot print one
          ResourceURL url = super.createResourceURL();
          url.setResourceID("");
          return url;
        }
      };
      portlet.render(request, response);
      return response.getContentAsString();
    }
    case "resource" -> {
      MockResourceRequest request = prepare(new MockResourceRequest(context), parameters);
      request.setMethod("GET");
      MockResourceResponse response = new MockResourceResponse();
      ((ResourceServingPortlet) portlet).serveResource(request, response);
      return response.getContentAsString();
    }
    case "action" -> {
      MockActionRequest request = prepare(new MockActionRequest(context), parameters);
      request.setMethod("POST");
      MockActionResponse response = new MockActionResponse();
      portlet.processAction(request, response);
      renderParameters = new HashMap<>(response.getRenderParameterMap());
      return "render parameters " + renderParameters.keySet() + (response.getRedirectedUrl() == null ? "" : ", redirect " + response.getRedirectedUrl());
    }
    case "preferences" -> {
      // as the portal's edit dialog of the portlet's preferences does
      for (Map.Entry<String, String[]> preference : parameters.entrySet()) {
        preferences.setValues(preference.getKey(), preference.getValue());
      }
      return "preferences " + parameters.keySet();
    }
    default -> throw new IllegalArgumentException("Unknown step " + step);
    }
  }

  private Map<String, String[]> withRender(Map<String, String[]> parameters) {
    Map<String, String[]> all = new HashMap<>(renderParameters);
    all.putAll(parameters);
    return all;
  }

  private <R extends MockPortletRequest> R prepare(R request, Map<String, String[]> parameters) throws IOException {
    request.setParameters(parameters);
    request.setSession(session);
    request.setPreferences(preferences);
    request.setRemoteUser(user);
    roles.forEach(request::addUserRole);
    return request;
  }

  private static String text(Element element, String child) {
    NodeList nodes = element.getElementsByTagName(child);
    return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
  }
}
