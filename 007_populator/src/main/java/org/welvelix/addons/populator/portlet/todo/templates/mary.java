/*
 * Wraps a Groovy template resource as a Juzu template class, built through constructor injection
 * of the template service.
 */
package org.welvelix.addons.populator.portlet.todo.templates;

import javax.inject.Inject;

public class mary extends juzu.template.Template
{

    @Inject
    public mary(juzu.impl.plugin.template.TemplateService templatePlugin)
    {
        super(templatePlugin, "/org/welvelix/addons/populator/portlet/todo/templates/mary.gtmpl");
    }

    public static final juzu.impl.plugin.template.metadata.TemplateDescriptor DESCRIPTOR = new juzu.impl.plugin.template.metadata.TemplateDescriptor("/org/welvelix/addons/populator/portlet/todo/templates/mary.gtmpl", 8590998294897845004L, mary.class, juzu.impl.template.spi.juzu.dialect.gtmpl.GroovyTemplateStub.class);

    @Override
    public mary.Builder builder()
    {
        // Creates a fresh Builder bound to this template instance on each call.
        return new mary.Builder();
    }

    @Override
    public mary.Builder with()
    {
        return (mary.Builder)super.with();
    }

    public class Builder extends juzu.template.Template.Builder
    {

        public Builder()
        {
            // The outer template is given explicitly as the enclosing instance of the inner base
            // Builder.
            mary.this.super();
        }
        
    }

}
