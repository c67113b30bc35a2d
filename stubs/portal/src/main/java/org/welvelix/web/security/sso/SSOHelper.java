package org.welvelix.web.security.sso;

/**
 * Stand-in for the portal's SSO settings, read from the system properties gatein.sso.enabled and
 * gatein.sso.skip.jsp.redirection; the SSO route is /sso.
 */
public class SSOHelper {

  public boolean isSSOEnabled() {
    return Boolean.getBoolean("gatein.sso.enabled");
  }

  public boolean skipJSPRedirection() {
    return Boolean.getBoolean("gatein.sso.skip.jsp.redirection");
  }

  public String getSSORedirectURLSuffix() {
    return "/sso";
  }
}
