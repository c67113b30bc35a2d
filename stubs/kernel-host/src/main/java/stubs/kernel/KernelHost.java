package stubs.kernel;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.filter.RolesAllowedDynamicFeature;
import org.glassfish.jersey.servlet.ServletContainer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.Scheduler;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.welvelix.commons.api.notification.NotificationService;
import org.welvelix.commons.api.settings.SettingService;
import org.welvelix.container.ExoContainerContext;
import org.welvelix.container.PortalContainer;
import org.welvelix.container.xml.InitParams;
import org.welvelix.container.xml.ValueParam;
import org.welvelix.services.organization.InMemoryOrganizationService;
import org.welvelix.services.organization.User;
import org.welvelix.services.resources.ResourceBundleService;
import org.welvelix.services.rest.resource.ResourceContainer;

/**
 * Stand-in host for the portal's kernel. Builds the components that conf/portal/configuration.xml
 * declares (component, key, type, init-params of value-param, ${name:default} from the system
 * properties), handing each constructor its InitParams and the other components; serves those that
 * are ResourceContainer under /rest, with the HTTP Basic user as current identity and the session
 * attributes they set in the log, beside the portal's MFA settings (MfaSettings); runs the
 * components that are jobs every "period" milliseconds. The portal's services come from stubs/portal,
 * with the users of a JSON file: [{"userName", "password", "firstName", "lastName", "email",
 * "memberships": ["member:/platform/users"]}].
 * <p>
 * Usage: KernelHost port users.json
 */
public final class KernelHost {

  private static final Logger LOG = LoggerFactory.getLogger(KernelHost.class);

  private static final Pattern SETTING = Pattern.compile("\\$\\{([^:}]+)(?::([^}]*))?}");

  private KernelHost() {
  }

  public static void main(String[] args) throws Exception {
    Server server = start(Integer.parseInt(args[0]), Path.of(args[1]));
    System.out.println("Kernel host on http://127.0.0.1:" + server.getURI().getPort() + "/rest");
  }

  public static Server start(int port, Path usersFile) throws Exception {
    PortalContainer container = new PortalContainer();
    ExoContainerContext.setCurrentContainer(container);
    Map<String, String> passwords = new HashMap<>();
    container.registerComponentInstance(users(usersFile, passwords));
    container.registerComponentInstance(new SettingService());
    container.registerComponentInstance(new NotificationService());
    container.registerComponentInstance(new ResourceBundleService());
    List<Class<?>> jobs = new ArrayList<>();
    List<Long> periods = new ArrayList<>();
    build(container, components(), jobs, periods);

    ResourceConfig rest = new ResourceConfig(RolesAllowedDynamicFeature.class, JacksonFeature.class, MfaSettings.class);
    rest.register(new BasicAuthentication(passwords, container.getComponentInstanceOfType(InMemoryOrganizationService.class)));
    container.getComponentInstancesOfType(ResourceContainer.class).forEach(rest::register);
    Server server = new Server(new InetSocketAddress("127.0.0.1", port));
    ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
    context.addServlet(new ServletHolder(new ServletContainer(rest)), "/rest/*");
    context.getSessionHandler().addEventListener(new HttpSessionAttributeListener() {
      @Override
      public void attributeAdded(HttpSessionBindingEvent event) {
        LOG.info("Session {}: {} = {}", event.getSession().getId(), event.getName(), event.getSession().getAttribute(event.getName()));
      }

      @Override
      public void attributeReplaced(HttpSessionBindingEvent event) {
        attributeAdded(event);
      }

      @Override
      public void attributeRemoved(HttpSessionBindingEvent event) {
        // only what is set is shown
      }
    });
    server.setHandler(context);
    server.start();

    if (!jobs.isEmpty()) {
      Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
      for (int i = 0; i < jobs.size(); i++) {
        scheduler.scheduleJob(JobBuilder.newJob(jobs.get(i).asSubclass(Job.class)).build(),
                              TriggerBuilder.newTrigger()
                                            .withSchedule(SimpleScheduleBuilder.simpleSchedule()
                                                                               .withIntervalInMilliseconds(periods.get(i))
                                                                               .repeatForever())
                                            .build());
      }
      scheduler.start();
    }
    return server;
  }

  private static InMemoryOrganizationService users(Path usersFile, Map<String, String> passwords) throws Exception {
    InMemoryOrganizationService organization = new InMemoryOrganizationService();
    JSONArray users = new JSONArray(Files.readString(usersFile));
    for (int i = 0; i < users.length(); i++) {
      JSONObject entry = users.getJSONObject(i);
      User user = new User(entry.getString("userName"));
      user.setFirstName(entry.optString("firstName", null));
      user.setLastName(entry.optString("lastName", null));
      user.setEmail(entry.optString("email", null));
      organization.createUser(user);
      passwords.put(user.getUserName(), entry.optString("password", ""));
      JSONArray memberships = entry.optJSONArray("memberships");
      for (int j = 0; memberships != null && j < memberships.length(); j++) {
        organization.addMembership(user.getUserName(), memberships.getString(j));
      }
    }
    return organization;
  }

  /** The component elements of every conf/portal/configuration.xml on the class path. */
  private static List<Element> components() throws Exception {
    List<Element> components = new ArrayList<>();
    for (URL url : Collections.list(KernelHost.class.getClassLoader().getResources("conf/portal/configuration.xml"))) {
      try (InputStream in = url.openStream()) {
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("component");
        for (int i = 0; i < nodes.getLength(); i++) {
          components.add((Element) nodes.item(i));
        }
      }
    }
    return components;
  }

  /** Builds the components in the order their constructors' components allow. */
  private static void build(PortalContainer container, List<Element> components, List<Class<?>> jobs, List<Long> periods) throws Exception {
    List<Element> pending = new ArrayList<>(components);
    while (!pending.isEmpty()) {
      boolean built = false;
      for (Element component : new ArrayList<>(pending)) {
        Class<?> type = Class.forName(text(component, "type"));
        InitParams params = params(component);
        if (Job.class.isAssignableFrom(type)) {
          jobs.add(type);
          periods.add(Long.parseLong(params.getValueParam("period").getValue()));
          pending.remove(component);
          built = true;
          continue;
        }
        Constructor<?> constructor = type.getConstructors()[0];
        Object[] arguments = new Object[constructor.getParameterCount()];
        for (int i = 0; i < arguments.length; i++) {
          Class<?> parameter = constructor.getParameterTypes()[i];
          arguments[i] = parameter == InitParams.class ? params : container.getComponentInstanceOfType(parameter);
        }
        if (List.of(arguments).stream().noneMatch(argument -> argument == null)) {
          container.registerComponentInstance(constructor.newInstance(arguments));
          pending.remove(component);
          built = true;
        }
      }
      if (!built) {
        throw new IllegalStateException("Components whose constructor needs a missing component: " + pending.size());
      }
    }
  }

  private static InitParams params(Element component) {
    InitParams params = new InitParams();
    NodeList values = component.getElementsByTagName("value-param");
    for (int i = 0; i < values.getLength(); i++) {
      ValueParam param = new ValueParam();
      param.setName(text((Element) values.item(i), "name"));
      param.setValue(resolve(text((Element) values.item(i), "value")));
      params.addParameter(param);
    }
    return params;
  }

  private static String text(Element element, String child) {
    NodeList nodes = element.getElementsByTagName(child);
    return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
  }

  /** Replaces each ${name:default} by the system property name, or its default. */
  static String resolve(String value) {
    Matcher matcher = SETTING.matcher(value == null ? "" : value);
    StringBuilder resolved = new StringBuilder();
    while (matcher.find()) {
      String setting = System.getProperty(matcher.group(1), matcher.group(2) == null ? "" : matcher.group(2));
      matcher.appendReplacement(resolved, Matcher.quoteReplacement(setting));
    }
    return matcher.appendTail(resolved).toString();
  }
}
