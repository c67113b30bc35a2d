/*
 * Ties a single Groovy template resource to a Juzu template class whose template service is
 * supplied by injection.
 */
package org.welvelix.addons.populator.portlet.todo.templates;

import javax.inject.Inject;

public class james extends juzu.template.Template
{

    /**
     * The injected template service and the resource path are handed to the base Template.
     */
    @Inject
    public james(juzu.impl.plugin.template.TemplateService templatePlugin)
    {
        super(templatePlugin, "/org/welvelix/addons/populator/portlet/todo/templates/james.gtmpl");
    }

    public static final juzu.impl.plugin.template.metadata.TemplateDescriptor DESCRIPTOR = new juzu.impl.plugin.template.metadata.TemplateDescriptor("/org/welvelix/addons/populator/portlet/todo/templates/james.gtmpl", -6235730412684522700L, james.class, juzu.impl.template.spi.juzu.dialect.gtmpl.GroovyTemplateStub.class);

    @Override
    public james.Builder builder()
    {
        return new james.Builder();
    }

    @Override
    public james.Builder with()
    {
        return (james.Builder)super.with();
    }

    public class Builder extends juzu.template.Template.Builder
    {

        public Builder()
        {
            james.this.super();
        }
        
    }

}
