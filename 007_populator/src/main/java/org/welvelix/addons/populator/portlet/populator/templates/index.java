/*
 * Typed wrapper for the index.gtmpl Groovy template: Juzu's Template base class receives the
 * injected TemplateService and the path. with() and builder() hand back the inner Builder without
 * a cast, and DESCRIPTOR links the same path to this class.
 */
package org.welvelix.addons.populator.portlet.populator.templates;

import javax.inject.Inject;

import juzu.impl.plugin.template.TemplateService;
import juzu.impl.plugin.template.metadata.TemplateDescriptor;
import juzu.impl.template.spi.juzu.dialect.gtmpl.GroovyTemplateStub;
import juzu.template.Template;

public class index extends Template
{
   @Inject
   public index(final TemplateService templatePlugin)
   {
      super(templatePlugin, "/org/welvelix/addons/populator/portlet/populator/templates/index.gtmpl");
   }

   @Override
   public Builder with()
   {
      return (Builder)super.with();
   }

   public class Builder extends Template.Builder
   {
      public Builder()
      {
         // Template.Builder is an inner class, so its constructor has to be called through the
         // enclosing index instance.
         index.this.super();
      }
   }
   public static final TemplateDescriptor DESCRIPTOR = new TemplateDescriptor("/org/welvelix/addons/populator/portlet/populator/templates/index.gtmpl",-4086479333511762237L,index.class,GroovyTemplateStub.class);
   @Override
   public Builder builder()
   {
      return new Builder();
   }
}
