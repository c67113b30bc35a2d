/**
 * Makes ResponsiveApplication the default controller of this package's Juzu portlet application.
 */
@juzu.Application(defaultController = ResponsiveApplication.class)
@Portlet
package org.welvelix.addons.portlets.responsive;

import juzu.plugin.portlet.Portlet;
