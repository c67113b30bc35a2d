/*
 * Starts the documents cleanup application without a web server. It checks that its three property
 * files are loaded, that Hibernate is told not to change the schema, and that JPA and its
 * repositories are set up.
 */
package org.welvelix.addons.documents.cleanup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;

class DocumentsCleanupApplicationTest {

  @Test
  void startsWithItsPropertiesAndJpaRepositories() {
    try (ConfigurableApplicationContext context = new SpringApplicationBuilder(DocumentsCleanupApplication.class)
        .web(WebApplicationType.NONE).run()) {
      ConfigurableEnvironment environment = context.getEnvironment();
      for (String file : new String[] { "application.properties", "application-common.properties", "documents-cleanup.properties" }) {
        // Spring names each classpath property source after its resource, so this finds a file
        // only when it was loaded.
        assertTrue(environment.getPropertySources().contains("class path resource [" + file + "]"), file);
      }
      assertEquals("none", environment.getProperty("spring.jpa.hibernate.ddl-auto"));
      assertTrue(context.containsBean("entityManagerFactory"));
      assertTrue(context.containsBean("jpaMappingContext"), "@EnableJpaRepositories is active");
    }
  }
}
