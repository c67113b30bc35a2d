/*
 * Starts the documents cleanup module as a Spring Boot application in the portal. It scans its own
 * package plus the shared kernel, web, JPA and Liquibase packages, and loads three classpath
 * property files.
 */
package org.welvelix.addons.documents.cleanup;

import io.meeds.spring.kernel.PortalApplicationContextInitializer;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.PropertySource;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

@SpringBootApplication(
  scanBasePackages = {
    DocumentsCleanupApplication.MODULE_NAME,
    "io.meeds.spring.kernel",
    "io.meeds.spring.web",
    "io.meeds.spring.jpa",
    "io.meeds.spring.liquibase"
  }
)
@EnableJpaRepositories(basePackages = { DocumentsCleanupApplication.MODULE_NAME })
@PropertySource("classpath:application.properties")
@PropertySource("classpath:application-common.properties")
@PropertySource("classpath:documents-cleanup.properties")
public class DocumentsCleanupApplication extends PortalApplicationContextInitializer {

  // Component scanning and JPA repository discovery both use this package, so renaming it changes
  // where both look.
  public static final String MODULE_NAME = "org.welvelix.addons.documents.cleanup";

}
