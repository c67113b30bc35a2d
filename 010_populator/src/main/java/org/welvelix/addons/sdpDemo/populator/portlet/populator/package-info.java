/**
 * The application that PopulatorPortlet loads; its scenarios create their data through the bound
 * portal services.
 */
@juzu.Application(defaultController = Populator.class)
@Portlet
@Bindings(@Binding(OrganizationService.class))
package org.welvelix.addons.sdpDemo.populator.portlet.populator;

import juzu.plugin.binding.Binding;
import juzu.plugin.binding.Bindings;
import juzu.plugin.portlet.Portlet;

import org.welvelix.services.organization.OrganizationService;
