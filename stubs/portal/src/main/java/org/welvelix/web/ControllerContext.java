package org.welvelix.web;

import jakarta.servlet.http.HttpServletRequest;

/**
 * Stand-in for the context of a request that the portal's controller handles.
 */
public class ControllerContext {

  private final HttpServletRequest request;

  public ControllerContext(HttpServletRequest request) {
    this.request = request;
  }

  public HttpServletRequest getRequest() {
    return request;
  }
}
