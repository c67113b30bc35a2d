/*
 * Juzu controller with one view, index, that answers each render with an ok response of empty
 * content, alongside an injected handle on the index.gtmpl template.
 */
package org.welvelix.addons.portlets.responsive;

import java.io.IOException;

import javax.inject.Inject;

import juzu.Path;
import juzu.Response;
import juzu.View;
import juzu.request.RenderContext;
import juzu.template.Template;

public class ResponsiveApplication
{

   @Inject
   @Path("index.gtmpl")
   Template indexTemplate;

   @View
   public Response.Content index(RenderContext renderContext) throws IOException {
     return Response.ok("");
   }
}
