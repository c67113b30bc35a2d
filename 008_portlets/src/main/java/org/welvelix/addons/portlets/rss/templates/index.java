/*
 * Typed handle on the RSS application's index.gtmpl Groovy template, built by injection with the
 * TemplatePlugin and paired with GroovyTemplateStub in DESCRIPTOR.
 */
package org.welvelix.addons.portlets.rss.templates;

import javax.inject.Inject;

import juzu.Path;
import juzu.impl.plugin.template.TemplatePlugin;
import juzu.impl.plugin.template.metadata.TemplateDescriptor;
import juzu.impl.template.spi.juzu.dialect.gtmpl.GroovyTemplateStub;
import juzu.template.Template;

/**
 * {@link juzu.impl.plugin.template.TemplatePlugin} generated
 * template stub for template {@code index.gtmpl}.
 */
@Path("index.gtmpl")
public class index extends Template {

  @Inject
  public index(TemplatePlugin  plugin) {
    super(plugin, "index.gtmpl", GroovyTemplateStub.class);
  }

public static final TemplateDescriptor DESCRIPTOR = new TemplateDescriptor(
      index.class,
      GroovyTemplateStub.class    );

  @Override
  public Builder builder() {
    return new Builder();
  }

  

  @Override
  public Builder with() {
    // The cast holds as long as super.with() returns the instance produced by builder() above.
    return (Builder) super.with();
  }

  public class Builder extends Template.Builder {

    public Builder() {
      // Binds the inner Template.Builder to this index as its enclosing instance.
      index.this.super();
    }
  }

}
