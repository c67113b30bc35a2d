package io.meeds.spring.kernel;

import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;

/**
 * Stand-in for what starts an add-on's Spring application inside the portal's web application.
 * Here it is a plain servlet initializer; stubs.spring.SpringHost runs the application instead.
 */
public class PortalApplicationContextInitializer extends SpringBootServletInitializer {
}
