/**
 * Declares this package a Juzu application deployed as a portlet, with ManageRuleController as the
 * default controller; it adds one application-located stylesheet, includes every asset of the
 * package, and makes the organization and rule services injectable.
 */
@juzu.Application(defaultController = ManageRuleController.class)
@Portlet
@Stylesheets(@Stylesheet(value = "/org/welvelix/addons/gamification/portlets/admin/rule/assets/global.css", location = AssetLocation.APPLICATION, id = "global"))
@Bindings({@Binding(OrganizationService.class), @Binding(RuleService.class)})
@Assets("*")
package org.welvelix.addons.gamification.portlets.admin.rule;

import juzu.asset.AssetLocation;
import juzu.plugin.asset.Assets;
import juzu.plugin.asset.Stylesheet;
import juzu.plugin.asset.Stylesheets;
import juzu.plugin.binding.Binding;
import juzu.plugin.binding.Bindings;
import juzu.plugin.portlet.Portlet;

import org.welvelix.addons.gamification.service.configuration.RuleService;
import org.welvelix.services.organization.OrganizationService;
