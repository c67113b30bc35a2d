/*
 * Starts an in-memory portal on one Jetty server bound to 127.0.0.1. The container is made current
 * before anything is registered, and the organization, setting, notification and resource bundle
 * services are registered before the configured components are built. Job components are kept out
 * of that build. Each is scheduled with Quartz to repeat forever at its period parameter, read as
 * milliseconds. The scheduler starts only after the server does, and only when there is at least
 * one job.
 */
package stubs.kernel;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.filter.RolesAllowedDynamicFeature;
import org.glassfish.jersey.servlet.ServletContainer;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.Scheduler;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.welvelix.commons.api.notification.NotificationService;
import org.welvelix.commons.api.settings.SettingService;
import org.welvelix.container.ExoContainerContext;
import org.welvelix.container.PortalContainer;
import org.welvelix.services.organization.InMemoryOrganizationService;
import org.welvelix.services.resources.ResourceBundleService;
import org.welvelix.services.rest.resource.ResourceContainer;

import stubs.container.ContainerConfiguration;
import stubs.container.UsersFile;

/**
 * Stand-in host for the portal's kernel. Builds the components that conf/portal/configuration.xml
 * declares (ContainerConfiguration); serves those that are ResourceContainer under /rest, with the
 * HTTP Basic user as current identity and the session attributes they set in the log, beside the
 * portal's MFA settings (MfaSettings); runs the components that are jobs every "period"
 * milliseconds. The portal's services come from stubs/portal, with the users of a JSON file
 * (UsersFile).
 * <p>
 * Usage: KernelHost port users.json
 */
public final class KernelHost {

  private static final Logger LOG = LoggerFactory.getLogger(KernelHost.class);

  private KernelHost() {
  }

  public static void main(String[] args) throws Exception {
    Server server = start(Integer.parseInt(args[0]), Path.of(args[1]));
    System.out.println("Kernel host on http://127.0.0.1:" + server.getURI().getPort() + "/rest");
  }

  public static Server start(int port, Path usersFile) throws Exception {
    PortalContainer container = new PortalContainer();
    ExoContainerContext.setCurrentContainer(container);
    InMemoryOrganizationService organization = new InMemoryOrganizationService();
    Map<String, String> passwords = UsersFile.load(usersFile, organization);
    container.registerComponentInstance(organization);
    container.registerComponentInstance(new SettingService());
    container.registerComponentInstance(new NotificationService());
    container.registerComponentInstance(new ResourceBundleService());
    List<Element> components = new ArrayList<>();
    List<Class<?>> jobs = new ArrayList<>();
    List<Long> periods = new ArrayList<>();
    for (Element component : ContainerConfiguration.elements("component")) {
      Class<?> type = Class.forName(ContainerConfiguration.text(component, "type"));
      if (Job.class.isAssignableFrom(type)) {
        jobs.add(type);
        periods.add(Long.parseLong(ContainerConfiguration.params(component).getValueParam("period").getValue()));
      } else {
        components.add(component);
      }
    }
    ContainerConfiguration.build(container, components);

    ResourceConfig rest = new ResourceConfig(RolesAllowedDynamicFeature.class, JacksonFeature.class, MfaSettings.class);
    rest.register(new BasicAuthentication(passwords, organization));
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
}
