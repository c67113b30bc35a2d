package stubs.spring;

import java.util.Arrays;
import java.util.Map;

import org.springframework.boot.SpringApplication;

/**
 * Stand-in host: does the portal's part for a Spring add-on. Runs the application class given as
 * first argument with Spring Boot's embedded Tomcat on localhost; the other arguments are
 * properties (--server.port=8080 --server.servlet.context-path=/alfresco --name=value).
 */
public final class SpringHost {

  private SpringHost() {
  }

  public static void main(String[] args) throws ClassNotFoundException {
    Class<?> applicationClass = Class.forName(args[0]);
    SpringApplication application = new SpringApplication(applicationClass);
    application.setMainApplicationClass(applicationClass);
    application.setDefaultProperties(Map.of("server.address", "127.0.0.1"));
    application.run(Arrays.copyOfRange(args, 1, args.length));
  }
}
