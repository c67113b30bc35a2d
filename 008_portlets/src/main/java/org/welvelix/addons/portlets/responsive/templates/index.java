/*
 * Typed handle on the responsive portlet's index.gtmpl Groovy template: it is built by injection
 * with the TemplatePlugin and described statically by DESCRIPTOR. It also offers a nested Builder
 * that with() returns without a caller-side cast.
 */
package org.welvelix.addons.portlets.responsive.templates;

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
  public org.welvelix.addons.portlets.responsive.templates.index.Builder with() {
    return (org.welvelix.addons.portlets.responsive.templates.index.Builder) super.with();
  }

  public class Builder extends Template.Builder {

    public Builder() {
      // Template.Builder is an inner class, so its constructor needs an enclosing Template; this
      // qualified call binds it to the surrounding index instance.
      index.this.super();
    }
  }

}
