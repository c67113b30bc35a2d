/*
 * Wraps the index.gtmpl Groovy template for injection: the constructor binds it to the template
 * service and path, DESCRIPTOR records that same path, and builder or with return a typed Builder
 * for setting parameters before rendering.
 */
package org.welvelix.addons.gamification.portlets.admin.rule.templates;

import javax.inject.Inject;

public class index extends juzu.template.Template
{
   @Inject
   public index(juzu.impl.plugin.template.TemplateService templatePlugin)
   {
      super(templatePlugin, "/org/welvelix/addons/gamification/portlets/admin/rule/templates/index.gtmpl");
   }

   static public final juzu.impl.plugin.template.metadata.TemplateDescriptor DESCRIPTOR = new juzu.impl.plugin.template.metadata.TemplateDescriptor("/org/welvelix/addons/gamification/portlets/admin/rule/templates/index.gtmpl", -6794489227517231825L, index.class, juzu.impl.template.spi.juzu.dialect.gtmpl.GroovyTemplateStub.class);

   public index.Builder builder()
   {
      return new index.Builder();
   }

   public index.Builder with()
   {
      return (index.Builder)super.with();
   }

   public class Builder extends juzu.template.Template.Builder
   {
      public Builder()
      {
         // The qualified super call binds the inherited inner Builder to this enclosing index
         // instance, which an inner subclass of an inner class requires.
         index.this.super();
      }
   }
}
