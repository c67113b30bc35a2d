/*
 * Renders the badge application's index.gtmpl Groovy template through Juzu's template service. The
 * constructor and DESCRIPTOR name the same path, and builder() and with() both hand back the inner
 * Builder.
 */
package org.welvelix.addons.gamification.portlets.admin.badge.templates;

import javax.inject.Inject;

import juzu.impl.plugin.template.TemplateService;
import juzu.impl.plugin.template.metadata.TemplateDescriptor;
import juzu.impl.template.spi.juzu.dialect.gtmpl.GroovyTemplateStub;
import juzu.template.Template;

/**
 * The generated template class. Its responsibility is to render the template with a fluent API, it is an
 * implementation of the Builder pattern.
 */
public class index extends Template {

  @Inject
  public index(TemplateService templatePlugin) {
    // Uses the same path as DESCRIPTOR, so both refer to one template file.
    super(templatePlugin, "/org/welvelix/addons/gamification/portlets/admin/badge/templates/index.gtmpl");
  }

  final static public TemplateDescriptor DESCRIPTOR = new TemplateDescriptor(
                                                                             "/org/welvelix/addons/gamification/portlets/admin/badge/templates/index.gtmpl",
                                                                             1991190686941144749L,
                                                                             index.class,
                                                                             GroovyTemplateStub.class);

  @Override
  public index.Builder builder() {
    return new index.Builder();
  }

  @Override
  public index.Builder with() {
    // Narrows the return type so callers get index.Builder without casting it themselves.
    return (index.Builder) super.with();
  }

  public class Builder extends Template.Builder {

    public Builder() {
      // The qualified super call is required because the superclass is an inner class of Template,
      // and it binds this builder to the enclosing index instance.
      index.this.super();
    }
  }
}
