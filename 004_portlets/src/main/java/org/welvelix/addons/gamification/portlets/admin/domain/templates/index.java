/*
 * Binds the admin domain Groovy template resource into Juzu so the view can be injected and
 * rendered. The injected TemplateService and resource path go to the base Template. DESCRIPTOR
 * records the same path with the Groovy stub class, and builder() and with() both return this
 * class's own Builder type.
 */
package org.welvelix.addons.gamification.portlets.admin.domain.templates;

import javax.inject.Inject;

public class index extends juzu.template.Template {
  @Inject()
  public index(juzu.impl.plugin.template.TemplateService templatePlugin) {
    super(templatePlugin,"/org/welvelix/addons/gamification/portlets/admin/domain/templates/index.gtmpl");
  }

  public static final juzu.impl.plugin.template.metadata.TemplateDescriptor DESCRIPTOR = new juzu.impl.plugin.template.metadata.TemplateDescriptor("/org/welvelix/addons/gamification/portlets/admin/domain/templates/index.gtmpl", -7128383181644860076l, org.welvelix.addons.gamification.portlets.admin.domain.templates.index.class, juzu.impl.template.spi.juzu.dialect.gtmpl.GroovyTemplateStub.class);
  @Override
  public org.welvelix.addons.gamification.portlets.admin.domain.templates.index.Builder builder() {
    return new org.welvelix.addons.gamification.portlets.admin.domain.templates.index.Builder();
  }

  @Override
  public org.welvelix.addons.gamification.portlets.admin.domain.templates.index.Builder with() {
    return (org.welvelix.addons.gamification.portlets.admin.domain.templates.index.Builder) super.with();
  }

  public class Builder extends juzu.template.Template.Builder {
    public Builder() {
      // Builder is an inner class, so the qualified super call ties the base Builder to the
      // enclosing index instance.
      org.welvelix.addons.gamification.portlets.admin.domain.templates.index.this.super();
    }

  }

}
