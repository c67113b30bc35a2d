/**
 * This package names the application that DomainPortlet loads. The OrganizationService binding
 * makes that service injectable into this application's controllers.
 */
@juzu.Application(defaultController = ManageDomainsController.class)
@Portlet
@Stylesheets(@Stylesheet(value = "/org/welvelix/addons/gamification/portlets/admin/domain/assets/global.css", location = AssetLocation.APPLICATION, id = "global"))
@Bindings(@Binding(OrganizationService.class))
@Assets("*")
package org.welvelix.addons.gamification.portlets.admin.domain;

import juzu.asset.AssetLocation;
import juzu.plugin.asset.Assets;
import juzu.plugin.asset.Stylesheet;
import juzu.plugin.asset.Stylesheets;
import juzu.plugin.binding.Binding;
import juzu.plugin.binding.Bindings;
import juzu.plugin.portlet.Portlet;

import org.welvelix.services.organization.OrganizationService;
