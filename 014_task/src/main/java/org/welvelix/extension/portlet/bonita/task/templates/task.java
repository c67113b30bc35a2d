/*
 * Gives typed access to the task.gtmpl Groovy template, built with an injected TemplateService.
 * Its Builder adds no named setters, so only inherited Template.Builder methods apply.
 */
package org.welvelix.extension.portlet.bonita.task.templates;

import javax.inject.Inject;

import juzu.impl.plugin.template.TemplateService;
import juzu.impl.plugin.template.metadata.TemplateDescriptor;
import juzu.impl.template.spi.juzu.dialect.gtmpl.GroovyTemplateStub;
import juzu.template.Template;

public class task extends Template
{

   @Inject
   public task(TemplateService templatePlugin)
   {
      super(templatePlugin, "/org/welvelix/extension/portlet/bonita/task/templates/task.gtmpl");
   }

   /**
    * Static metadata pairing the template path, a fixed long value, this class and the Groovy stub
    * type.
    */
   public static final TemplateDescriptor DESCRIPTOR = new TemplateDescriptor(
      "/org/welvelix/extension/portlet/bonita/task/templates/task.gtmpl",
      8508125271872726418L,
      org.welvelix.extension.portlet.bonita.task.templates.task.class,
      GroovyTemplateStub.class);

   public org.welvelix.extension.portlet.bonita.task.templates.task.Builder builder()
   {
      return new org.welvelix.extension.portlet.bonita.task.templates.task.Builder();
   }

   public org.welvelix.extension.portlet.bonita.task.templates.task.Builder with()
   {
      // Narrows the inherited builder to this class's Builder type.
      return (org.welvelix.extension.portlet.bonita.task.templates.task.Builder)super.with();
   }

   public class Builder extends Template.Builder
   {

      public Builder()
      {
         // The qualified super call binds the builder to its enclosing task instance, which the
         // inner Template.Builder requires.
         org.welvelix.extension.portlet.bonita.task.templates.task.this.super();
      }
   }
}
