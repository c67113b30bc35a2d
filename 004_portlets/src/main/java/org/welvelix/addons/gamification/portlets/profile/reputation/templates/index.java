/*
 * Binds the profile reputation Groovy template resource into Juzu as an injectable, renderable
 * template. The constructor hands the injected TemplateService and resource path to the base
 * Template. The static descriptor pairs that path with this class and the Groovy stub.
 */
package org.welvelix.addons.gamification.portlets.profile.reputation.templates;

import javax.inject.Inject;

public class index extends juzu.template.Template {
  @Inject()
  public index(juzu.impl.plugin.template.TemplateService templatePlugin) {
    // This path must stay identical to the one in DESCRIPTOR, since both refer to the same .gtmpl
    // resource.
    super(templatePlugin,"/org/welvelix/addons/gamification/portlets/profile/reputation/templates/index.gtmpl");
  }

  public static final juzu.impl.plugin.template.metadata.TemplateDescriptor DESCRIPTOR = new juzu.impl.plugin.template.metadata.TemplateDescriptor("/org/welvelix/addons/gamification/portlets/profile/reputation/templates/index.gtmpl", -6163040877015588912l, org.welvelix.addons.gamification.portlets.profile.reputation.templates.index.class, juzu.impl.template.spi.juzu.dialect.gtmpl.GroovyTemplateStub.class);
  @Override
  public org.welvelix.addons.gamification.portlets.profile.reputation.templates.index.Builder builder() {
    return new org.welvelix.addons.gamification.portlets.profile.reputation.templates.index.Builder();
  }

  @Override
  public org.welvelix.addons.gamification.portlets.profile.reputation.templates.index.Builder with() {
    // Narrows the inherited return type so callers can chain on index.Builder without a cast of
    // their own.
    return (org.welvelix.addons.gamification.portlets.profile.reputation.templates.index.Builder) super.with();
  }

  public class Builder extends juzu.template.Template.Builder {
    public Builder() {
      org.welvelix.addons.gamification.portlets.profile.reputation.templates.index.this.super();
    }

  }

}
