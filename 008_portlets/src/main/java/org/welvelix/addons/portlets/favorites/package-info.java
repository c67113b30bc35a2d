/**
 * Makes this package a Juzu portlet application that names no default controller.
 */
@juzu.Application
@Portlet
package org.welvelix.addons.portlets.favorites;

import juzu.plugin.portlet.Portlet;
