package org.gatein.sso.saml.plugin.filter;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;

import org.gatein.sso.agent.filter.api.AbstractSSOInterceptor;

/**
 * Stand-in for the SSO plug-in's SAML logout filter. A portal logout, the /logout route of a
 * signed-in user, becomes a SAML logout: the portal session ends and the user is sent to the
 * identity provider's logout (init parameter IDP_LOGOUT_URL, /idp/logout by default). Any other
 * request goes on down the chain.
 */
public class SAML2LogoutFilter extends AbstractSSOInterceptor {

  private static final long serialVersionUID = 1L;

  private String idpLogoutUrl = "/idp/logout";

  @Override
  protected void initImpl() {
    String url = getInitParameter("IDP_LOGOUT_URL");
    if (url != null && !url.isBlank()) {
      idpLogoutUrl = url.trim();
    }
  }

  @Override
  public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException,
                                                                                                                  ServletException {
    HttpServletRequest request = (HttpServletRequest) servletRequest;
    if (!isPortalLogoutInProgress(request)) {
      filterChain.doFilter(servletRequest, servletResponse);
      return;
    }
    HttpSession session = request.getSession(false);
    if (session != null) {
      session.invalidate();
    }
    ((HttpServletResponse) servletResponse).sendRedirect(idpLogoutUrl);
  }

  protected boolean isPortalLogoutInProgress(HttpServletRequest request) {
    return request.getRemoteUser() != null && request.getRequestURI() != null && request.getRequestURI().endsWith("/logout");
  }
}
