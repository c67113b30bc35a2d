/**
 * Package annotations declare a Juzu application with PopulatorApplication as its default
 * controller and publish it as the portlet PopulatorPortlet. The script is registered under the id
 * jquery and served from the server side, while the populator stylesheet comes from the
 * application's own resources. Each Binding registers one listed platform service type with Juzu
 * so the application's controllers can have it injected. The package name is the application name
 * PopulatorPortlet returns, so renaming the package means changing that string too.
 */
@Scripts(@Script(value = "js/demo-extension.js", id = "jquery", location = AssetLocation.SERVER))
@Stylesheets(@Stylesheet(value = "/org/welvelix/addons/populator/portlet/populator/assets/populator.css", location = AssetLocation.APPLICATION, id = "populator"))
@Bindings({@Binding(OrganizationService.class), @Binding(SpaceService.class), @Binding(IdentityManager.class),
        @Binding(ActivityManager.class), @Binding(RelationshipManager.class), @Binding(CalendarService.class),
        @Binding(WikiService.class), @Binding(RepositoryService.class), @Binding(SessionProviderService.class),
        @Binding(NodeHierarchyCreator.class), @Binding(ForumService.class), @Binding(PollService.class),
        @Binding(KSDataLocation.class), @Binding(ListenerService.class)})
@juzu.Application(defaultController = PopulatorApplication.class)
@Portlet(name = "PopulatorPortlet")
@Assets("*")
package org.welvelix.addons.populator.portlet.populator;

import juzu.asset.AssetLocation;
import juzu.plugin.asset.Assets;
import juzu.plugin.asset.Script;
import juzu.plugin.asset.Scripts;
import juzu.plugin.asset.Stylesheet;
import juzu.plugin.asset.Stylesheets;
import juzu.plugin.binding.Binding;
import juzu.plugin.binding.Bindings;
import juzu.plugin.portlet.Portlet;

import org.welvelix.calendar.service.CalendarService;
import org.welvelix.forum.common.jcr.KSDataLocation;
import org.welvelix.forum.service.ForumService;
import org.welvelix.poll.service.PollService;
import org.welvelix.services.jcr.RepositoryService;
import org.welvelix.services.jcr.ext.app.SessionProviderService;
import org.welvelix.services.jcr.ext.hierarchy.NodeHierarchyCreator;
import org.welvelix.services.listener.ListenerService;
import org.welvelix.services.organization.OrganizationService;
import org.welvelix.social.core.manager.ActivityManager;
import org.welvelix.social.core.manager.IdentityManager;
import org.welvelix.social.core.manager.RelationshipManager;
import org.welvelix.social.core.space.spi.SpaceService;
import org.welvelix.wiki.service.WikiService;
