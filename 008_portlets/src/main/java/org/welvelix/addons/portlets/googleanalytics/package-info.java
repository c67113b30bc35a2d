/**
 * Marks this package as a Juzu application and exposes it as a portlet.
 */
@juzu.Application
@Portlet
package org.welvelix.addons.portlets.googleanalytics;

import juzu.plugin.portlet.Portlet;
