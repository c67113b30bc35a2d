/*
 * Binds one Groovy template resource to Juzu, with the template service injected and builder() or
 * with() returning this class's own Builder.
 */
package org.welvelix.addons.populator.portlet.todo.templates;

import javax.inject.Inject;

public class index extends juzu.template.Template
{

    @Inject
    public index(juzu.impl.plugin.template.TemplateService templatePlugin)
    {
        super(templatePlugin, "/org/welvelix/addons/populator/portlet/todo/templates/index.gtmpl");
    }

    /**
     * Describes the same resource path as the constructor, paired with this class and the Groovy
     * template stub type.
     */
    public static final juzu.impl.plugin.template.metadata.TemplateDescriptor DESCRIPTOR = new juzu.impl.plugin.template.metadata.TemplateDescriptor("/org/welvelix/addons/populator/portlet/todo/templates/index.gtmpl", -6575343070264525076L, index.class, juzu.impl.template.spi.juzu.dialect.gtmpl.GroovyTemplateStub.class);

    @Override
    public index.Builder builder()
    {
        return new index.Builder();
    }

    @Override
    public index.Builder with()
    {
        return (index.Builder)super.with();
    }

    public class Builder extends juzu.template.Template.Builder
    {

        public Builder()
        {
            // Template.Builder is an inner class, so the enclosing template instance is passed
            // explicitly.
            index.this.super();
        }
        
    }

}
