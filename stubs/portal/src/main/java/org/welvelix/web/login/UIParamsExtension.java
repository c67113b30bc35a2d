package org.welvelix.web.login;

import java.util.List;
import java.util.Map;

import org.welvelix.web.ControllerContext;

/**
 * Stand-in for what adds parameters to the portal's pages, such as the login page
 * ("LoginExtension").
 */
public interface UIParamsExtension {

  List<String> getExtensionNames();

  Map<String, Object> extendParameters(ControllerContext controllerContext, String extensionName);
}
