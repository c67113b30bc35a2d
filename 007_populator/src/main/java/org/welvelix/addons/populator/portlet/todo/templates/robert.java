/*
 * Exposes one Groovy template resource through a Juzu template class with its own inner Builder
 * type.
 */
package org.welvelix.addons.populator.portlet.todo.templates;

import javax.inject.Inject;

public class robert extends juzu.template.Template
{

    @Inject
    public robert(juzu.impl.plugin.template.TemplateService templatePlugin)
    {
        // Passes the injected service and the resource path also named in DESCRIPTOR to the base
        // Template.
        super(templatePlugin, "/org/welvelix/addons/populator/portlet/todo/templates/robert.gtmpl");
    }

    public static final juzu.impl.plugin.template.metadata.TemplateDescriptor DESCRIPTOR = new juzu.impl.plugin.template.metadata.TemplateDescriptor("/org/welvelix/addons/populator/portlet/todo/templates/robert.gtmpl", -623777188106303573L, robert.class, juzu.impl.template.spi.juzu.dialect.gtmpl.GroovyTemplateStub.class);

    @Override
    public robert.Builder builder()
    {
        return new robert.Builder();
    }

    @Override
    public robert.Builder with()
    {
        // Narrows the inherited with() result to this class's Builder through a cast, so callers
        // need no cast of their own.
        return (robert.Builder)super.with();
    }

    public class Builder extends juzu.template.Template.Builder
    {

        public Builder()
        {
            robert.this.super();
        }
        
    }

}
