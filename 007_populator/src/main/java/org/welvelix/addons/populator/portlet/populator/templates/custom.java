/*
 * Typed wrapper for the custom.gtmpl Groovy template, passing the injected TemplateService and its
 * path to Juzu's Template base class. with() and builder() return the inner Builder so callers
 * need no cast, and DESCRIPTOR ties that path to this class.
 */
package org.welvelix.addons.populator.portlet.populator.templates;

import javax.inject.Inject;

import juzu.impl.plugin.template.TemplateService;
import juzu.impl.plugin.template.metadata.TemplateDescriptor;
import juzu.impl.template.spi.juzu.dialect.gtmpl.GroovyTemplateStub;
import juzu.template.Template;

public class custom extends Template
{
   @Inject
   public custom(final TemplateService templatePlugin)
   {
      super(templatePlugin, "/org/welvelix/addons/populator/portlet/populator/templates/custom.gtmpl");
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
         // Qualified superclass constructor call, needed because Template.Builder is an inner
         // class and must be bound to the enclosing template instance.
         custom.this.super();
      }
   }
   public static final TemplateDescriptor DESCRIPTOR = new TemplateDescriptor("/org/welvelix/addons/populator/portlet/populator/templates/custom.gtmpl",-1467647247690499668L,custom.class,GroovyTemplateStub.class);
   @Override
   public Builder builder()
   {
      return new Builder();
   }
}
