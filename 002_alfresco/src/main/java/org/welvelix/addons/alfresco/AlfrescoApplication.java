/*
 * Boots a Spring context for an add-on running in a portal, scanning the add-on package plus the
 * kernel and web packages and loading three classpath property files. Spring Boot's data-source,
 * transaction, JPA and Liquibase auto-configuration are excluded, so none is set up automatically
 * here.
 */
package org.welvelix.addons.alfresco;

import io.meeds.spring.kernel.PortalApplicationContextInitializer;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceTransactionManagerAutoConfiguration;
import org.springframework.boot.autoconfigure.liquibase.LiquibaseAutoConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.PropertySources;

@SpringBootApplication(scanBasePackages = {
  "org.welvelix.addons.alfresco",
  "io.meeds.spring.kernel",
  "io.meeds.spring.web",
}, exclude = {
  LiquibaseAutoConfiguration.class,
  DataSourceAutoConfiguration.class,
  DataSourceTransactionManagerAutoConfiguration.class,
  HibernateJpaAutoConfiguration.class,
})
@PropertySources({
  // When a key appears in more than one of these files, the later file wins, so
  // alfresco.properties takes precedence.
  @PropertySource("classpath:application.properties"),
  @PropertySource("classpath:application-common.properties"),
  @PropertySource("classpath:alfresco.properties"),
})
public class AlfrescoApplication extends PortalApplicationContextInitializer {

  // Holds the same string as the first scanned base package.
  public static final String MODULE_NAME = "org.welvelix.addons.alfresco";
}
