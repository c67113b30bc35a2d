/**
 * Makes MoodSwingApplication, which writes its own markup, this portlet's default controller.
 */
@juzu.Application(defaultController = MoodSwingApplication.class)
@Portlet
package org.welvelix.addons.portlets.moodswing;

import juzu.plugin.portlet.Portlet;
