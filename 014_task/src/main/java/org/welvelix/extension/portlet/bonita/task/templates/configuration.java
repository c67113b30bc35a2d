/*
 * Gives typed access to the configuration.gtmpl Groovy template, built with an injected
 * TemplateService. Callers get a Builder from builder() or with() and chain its four setters, each
 * of which stores a value under a fixed key the template reads.
 */
package org.welvelix.extension.portlet.bonita.task.templates;

import javax.inject.Inject;

import juzu.impl.plugin.template.TemplateService;
import juzu.impl.plugin.template.metadata.TemplateDescriptor;
import juzu.impl.template.spi.juzu.dialect.gtmpl.GroovyTemplateStub;
import juzu.template.Template;

public class configuration extends Template
{

   /**
    * Injected constructor that loads the template from the same path DESCRIPTOR records.
    */
   @Inject
   public configuration(TemplateService templatePlugin)
   {
      super(templatePlugin, "/org/welvelix/extension/portlet/bonita/task/templates/configuration.gtmpl");
   }

   /**
    * Static metadata tying together the template path, a fixed long value, this class and the
    * Groovy stub type.
    */
   public static final TemplateDescriptor DESCRIPTOR = new TemplateDescriptor(
      "/org/welvelix/extension/portlet/bonita/task/templates/configuration.gtmpl",
      -2941053975319025397L,
      org.welvelix.extension.portlet.bonita.task.templates.configuration.class,
      GroovyTemplateStub.class);

   public org.welvelix.extension.portlet.bonita.task.templates.configuration.Builder builder()
   {
      return new org.welvelix.extension.portlet.bonita.task.templates.configuration.Builder();
   }

   public org.welvelix.extension.portlet.bonita.task.templates.configuration.Builder with()
   {
      // Narrows the inherited builder to this class's Builder so the typed setters below can be
      // chained.
      return (org.welvelix.extension.portlet.bonita.task.templates.configuration.Builder)super.with();
   }

   /**
    * Inner class, so each Builder belongs to one template instance. The qualified super call
    * supplies that instance, because Template.Builder itself needs an outer Template.
    */
   public class Builder extends Template.Builder
   {

      public Builder()
      {
         org.welvelix.extension.portlet.bonita.task.templates.configuration.this.super();
      }

      /**
       * Stores any Object under "message" and returns this, so calls chain as
       * builder().message(m).bonitaUrl(u).
       */
      public org.welvelix.extension.portlet.bonita.task.templates.configuration.Builder message(Object message)
      {
         set("message", message);
         return this;
      }

      public org.welvelix.extension.portlet.bonita.task.templates.configuration.Builder bonitaUrl(Object bonitaUrl)
      {
         set("bonitaUrl", bonitaUrl);
         return this;
      }

      public org.welvelix.extension.portlet.bonita.task.templates.configuration.Builder bonitaLogin(Object bonitaLogin)
      {
         set("bonitaLogin", bonitaLogin);
         return this;
      }

      public org.welvelix.extension.portlet.bonita.task.templates.configuration.Builder bonitaPassword(Object bonitaPassword)
      {
         set("bonitaPassword", bonitaPassword);
         return this;
      }
   }
}
