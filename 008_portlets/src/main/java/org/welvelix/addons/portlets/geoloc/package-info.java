/**
 * Declares this package a Juzu application exposed as a portlet. It binds OrganizationService for
 * injection and loads a server-located script registered under the id jquery.
 */
@juzu.Application
@Portlet
@Bindings(@Binding(OrganizationService.class))
@Assets(location = AssetLocation.SERVER, scripts = @Script(src = "js/simpleapp.js", id = "jquery"))
package org.welvelix.addons.portlets.geoloc;

import juzu.asset.AssetLocation;
import juzu.plugin.asset.Assets;
import juzu.plugin.asset.Script;
import juzu.plugin.binding.Binding;
import juzu.plugin.binding.Bindings;
import juzu.plugin.portlet.Portlet;

import org.welvelix.services.organization.OrganizationService;
