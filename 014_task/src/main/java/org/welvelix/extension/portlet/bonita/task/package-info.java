/**
 * Marks this package as a Juzu portlet application with BonitaTaskApplication as default
 * controller, makes BonitaService and OrganizationService injectable, and registers bonita.css
 * under id bonita-css plus assets matching "*".
 */
@juzu.Application(defaultController = BonitaTaskApplication.class)
@Portlet
@Bindings({@Binding(BonitaService.class), @Binding(OrganizationService.class)})
@Stylesheets(@Stylesheet(id = "bonita-css", value = "bonita.css"))
@Assets("*")
package org.welvelix.extension.portlet.bonita.task;

import juzu.plugin.asset.Assets;
import juzu.plugin.asset.Stylesheet;
import juzu.plugin.asset.Stylesheets;
import juzu.plugin.binding.Binding;
import juzu.plugin.binding.Bindings;
import juzu.plugin.portlet.Portlet;

import org.welvelix.addons.bonita.service.BonitaService;
import org.welvelix.services.organization.OrganizationService;
