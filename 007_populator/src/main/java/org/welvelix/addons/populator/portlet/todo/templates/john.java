/*
 * Represents one Groovy template resource as a Juzu template, exposing a typed Builder through
 * builder() and with().
 */
package org.welvelix.addons.populator.portlet.todo.templates;

import javax.inject.Inject;

public class john extends juzu.template.Template
{

    @Inject
    public john(juzu.impl.plugin.template.TemplateService templatePlugin)
    {
        super(templatePlugin, "/org/welvelix/addons/populator/portlet/todo/templates/john.gtmpl");
    }

    /**
     * Static metadata that pairs the same resource path the constructor uses with this class and
     * the Groovy stub.
     */
    public static final juzu.impl.plugin.template.metadata.TemplateDescriptor DESCRIPTOR = new juzu.impl.plugin.template.metadata.TemplateDescriptor("/org/welvelix/addons/populator/portlet/todo/templates/john.gtmpl", -3951174226000912036L, john.class, juzu.impl.template.spi.juzu.dialect.gtmpl.GroovyTemplateStub.class);

    @Override
    public john.Builder builder()
    {
        return new john.Builder();
    }

    @Override
    public john.Builder with()
    {
        return (john.Builder)super.with();
    }

    public class Builder extends juzu.template.Template.Builder
    {

        public Builder()
        {
            // Qualifying with the outer instance is required because the base Builder is an inner
            // class of Template.
            john.this.super();
        }
        
    }

}
