/**
 * The application that SpacesAdministrationPortlet loads; the memberships it administers are kept
 * in the portal's settings store.
 */
@juzu.Application(defaultController = SpacesAdministrationController.class)
@Portlet
@Bindings(@Binding(SettingService.class))
package org.welvelix.addons.spacesadministration.portlet;

import juzu.plugin.binding.Binding;
import juzu.plugin.binding.Bindings;
import juzu.plugin.portlet.Portlet;

import org.welvelix.commons.api.settings.SettingService;
