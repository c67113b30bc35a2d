/*
 * Gives typed access to the taskWithService.gtmpl Groovy template, built with an injected
 * TemplateService. Its Builder declares no parameter setters of its own, so values are set only
 * through inherited Template.Builder methods.
 */
package org.welvelix.extension.portlet.bonita.task.templates;

import javax.inject.Inject;

import juzu.impl.plugin.template.TemplateService;
import juzu.impl.plugin.template.metadata.TemplateDescriptor;
import juzu.impl.template.spi.juzu.dialect.gtmpl.GroovyTemplateStub;
import juzu.template.Template;

public class taskWithService extends Template
{

   @Inject
   public taskWithService(TemplateService templatePlugin)
   {
      super(templatePlugin, "/org/welvelix/extension/portlet/bonita/task/templates/taskWithService.gtmpl");
   }

   /**
    * Static metadata pairing the template path, a fixed long value, this class and the Groovy stub
    * type.
    */
   public static final TemplateDescriptor DESCRIPTOR = new TemplateDescriptor(
      "/org/welvelix/extension/portlet/bonita/task/templates/taskWithService.gtmpl",
      521436049251614285L,
      org.welvelix.extension.portlet.bonita.task.templates.taskWithService.class,
      GroovyTemplateStub.class);

   public org.welvelix.extension.portlet.bonita.task.templates.taskWithService.Builder builder()
   {
      return new org.welvelix.extension.portlet.bonita.task.templates.taskWithService.Builder();
   }

   public org.welvelix.extension.portlet.bonita.task.templates.taskWithService.Builder with()
   {
      // Narrows the inherited builder to this class's Builder type.
      return (org.welvelix.extension.portlet.bonita.task.templates.taskWithService.Builder)super.with();
   }

   public class Builder extends Template.Builder
   {

      public Builder()
      {
         // The qualified super call ties the builder to its enclosing taskWithService instance,
         // which the inner Template.Builder requires.
         org.welvelix.extension.portlet.bonita.task.templates.taskWithService.this.super();
      }
   }
}
