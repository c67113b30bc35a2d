/*
 * Ties the index.gtmpl Groovy template, found at a fixed classpath path, to a Juzu Template. The
 * template service is injected into the constructor, and builder() and with() both yield this
 * type's own Builder.
 */
package org.welvelix.addons.spacesadministration.portlet.templates;

public class index extends juzu.template.Template {
  
  @javax.inject.Inject
  public index(juzu.impl.plugin.template.TemplateService templatePlugin) {
    super(templatePlugin, "/org/welvelix/addons/spacesadministration/portlet/templates/index.gtmpl");
  }
  
  /**
   * The path here must match the one passed to super in the constructor.
   */
  public final static juzu.impl.plugin.template.metadata.TemplateDescriptor DESCRIPTOR = new juzu.impl.plugin.template.metadata.TemplateDescriptor
  (
    "/org/welvelix/addons/spacesadministration/portlet/templates/index.gtmpl",
    3226634380833584029L,
    index.class,
    juzu.impl.template.spi.juzu.dialect.gtmpl.GroovyTemplateStub.class
  );
  
  @Override
  public Builder builder() {
    return new index.Builder();
  }
  
  @Override
  public Builder with() {
    // The cast holds only while builder() returns index.Builder.
    return (Builder)super.with();
  }
  
  public class Builder extends juzu.template.Template.Builder {
    
    public Builder() {
      index.this.super();
    }
  }
}
