/**
 * Makes RssApplication the default controller of this package's Juzu portlet application.
 */
@juzu.Application(defaultController = RssApplication.class)
@Portlet
package org.welvelix.addons.portlets.rss;

import juzu.plugin.portlet.Portlet;
