/*
 * Binding for the index.gtmpl Groovy template. It is built with the injected TemplateService and
 * renders that template path. Its inner Builder prepares a render.
 */
package org.welvelix.addons.sdpDemo.populator.portlet.populator.templates;

import javax.inject.Inject;

import juzu.impl.plugin.template.TemplateService;
import juzu.impl.plugin.template.metadata.TemplateDescriptor;
import juzu.impl.template.spi.juzu.dialect.gtmpl.GroovyTemplateStub;
import juzu.template.Template;

public class index
   extends Template
{
   
   @Inject
   public index(TemplateService templatePlugin)
   {
      super(templatePlugin, "/org/welvelix/addons/sdpDemo/populator/portlet/populator/templates/index.gtmpl");
   }

   /**
    * Ties the template path, a numeric key, this class and the Groovy stub together. The path must
    * equal the one passed to super.
    */
   public static final TemplateDescriptor DESCRIPTOR = new TemplateDescriptor("/org/welvelix/addons/sdpDemo/populator/portlet/populator/templates/index.gtmpl", 5740924787334390310l, index.class, GroovyTemplateStub.class);
   
   public index.Builder builder() {   return new index.Builder(); }   
   
   /**
    * Casts the inherited builder to index.Builder so callers keep the typed builder.
    */
   public index.Builder with() {    return (Builder)super.with(); }   
   
   
     public class Builder extends Template.Builder {
         public Builder() {
            // The qualified super call attaches this inner Builder to its enclosing index
            // instance.
            index.this.super();
         }
   

     }
   

}
