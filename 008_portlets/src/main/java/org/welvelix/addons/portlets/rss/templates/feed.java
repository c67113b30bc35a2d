/*
 * Typed handle on the RSS application's feed.gtmpl Groovy template, injected with the
 * TemplatePlugin and described by DESCRIPTOR; with() narrows its result to the nested Builder.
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
 * template stub for template {@code feed.gtmpl}.
 */
@Path("feed.gtmpl")
public class feed extends Template {

  @Inject
  public feed(TemplatePlugin  plugin) {
    super(plugin, "feed.gtmpl", GroovyTemplateStub.class);
  }

public static final TemplateDescriptor DESCRIPTOR = new TemplateDescriptor(
      feed.class,
      GroovyTemplateStub.class    );

  @Override
  public Builder builder() {
    return new Builder();
  }

  

  @Override
  public Builder with() {
    // The cast relies on super.with() returning the object made by the overridden builder().
    return (Builder) super.with();
  }

  public class Builder extends Template.Builder {

    public Builder() {
      // Supplies this feed as the enclosing instance that the inner Template.Builder requires.
      feed.this.super();
    }
  }

}
