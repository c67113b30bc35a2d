/**
 * The application that TodoPortlet loads.
 */
@juzu.Application(defaultController = TodoApplication.class)
@Portlet
package org.welvelix.addons.populator.portlet.todo;

import juzu.plugin.portlet.Portlet;
