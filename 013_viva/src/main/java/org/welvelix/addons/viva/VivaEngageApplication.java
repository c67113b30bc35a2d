/*
 * Boots this add-on as a Spring Boot application inside the portal, scanning its own package with
 * the kernel and web packages and leaving database setup out of Spring Boot's hands.
 */
package org.welvelix.addons.viva;

import io.meeds.spring.kernel.PortalApplicationContextInitializer;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceTransactionManagerAutoConfiguration;
import org.springframework.boot.autoconfigure.liquibase.LiquibaseAutoConfiguration;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.PropertySources;

/**
 * The exclude list stops Spring Boot from building its own DataSource, transaction manager,
 * Hibernate JPA setup and Liquibase migration.
 */
@SpringBootApplication(
    scanBasePackages = {
        "org.welvelix.addons.viva",
        "io.meeds.spring.kernel",
        "io.meeds.spring.web"
    },
    exclude = { LiquibaseAutoConfiguration.class, DataSourceAutoConfiguration.class, DataSourceTransactionManagerAutoConfiguration.class, HibernateJpaAutoConfiguration.class }
)
@PropertySources({
        // Files load in listed order, so a key in viva.properties overrides the same key in the
        // earlier files; a missing file fails startup.
        @PropertySource("classpath:application.properties"),
        @PropertySource("classpath:application-common.properties"),
        @PropertySource("classpath:viva.properties"),
})
public class VivaEngageApplication extends PortalApplicationContextInitializer {

  // Same string as the first scan base package.
  public static final String MODULE_NAME = "org.welvelix.addons.viva";

}
