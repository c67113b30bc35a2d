/*
 * A typed handle on the Groovy template index.gtmpl, built with an injected TemplatePlugin.
 * DESCRIPTOR registers the same class and stub type statically.
 */
package org.welvelix.addons.portlets.favorites.templates;

import javax.inject.Inject;

import juzu.Path;
import juzu.impl.plugin.template.TemplatePlugin;
import juzu.impl.plugin.template.metadata.TemplateDescriptor;
import juzu.impl.template.spi.juzu.dialect.gtmpl.GroovyTemplateStub;
import juzu.template.Template;

@Path("index.gtmpl")
public class index extends Template
{

   @Inject
   public index(TemplatePlugin plugin)
   {
      super(plugin, "index.gtmpl", GroovyTemplateStub.class);
   }

   public static final TemplateDescriptor DESCRIPTOR;

   static
   {
      DESCRIPTOR = new TemplateDescriptor(index.class, GroovyTemplateStub.class);
   }

   @Override
   public Builder with()
   {
      // The cast holds only if the inherited with() takes its builder from builder(), which is
      // overridden below.
      return (Builder)super.with();
   }

   @Override
   public Builder builder()
   {
      return new Builder();
   }

   public class Builder extends Template.Builder
   {

      public Builder()
      {
         // Template.Builder is an inner class, so its constructor needs this enclosing template
         // instance.
         index.this.super();
      }

   }

}
