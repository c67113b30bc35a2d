/**
 * Configures this package as a Juzu portlet application that sends requests to
 * UserProfileBadgesController by default. It registers the global.css stylesheet as an application
 * asset, binds OrganizationService for injection, and selects all declared assets through the
 * wildcard.
 */
@juzu.Application(defaultController = UserProfileBadgesController.class)
@Portlet
@Stylesheets(@Stylesheet(value = "/org/welvelix/addons/gamification/portlets/profile/reputation/assets/global.css", location = AssetLocation.APPLICATION, id = "global"))
@Bindings(@Binding(OrganizationService.class))
@Assets("*")
package org.welvelix.addons.gamification.portlets.profile.reputation;

import juzu.asset.AssetLocation;
import juzu.plugin.asset.Assets;
import juzu.plugin.asset.Stylesheet;
import juzu.plugin.asset.Stylesheets;
import juzu.plugin.binding.Binding;
import juzu.plugin.binding.Bindings;
import juzu.plugin.portlet.Portlet;

import org.welvelix.services.organization.OrganizationService;
