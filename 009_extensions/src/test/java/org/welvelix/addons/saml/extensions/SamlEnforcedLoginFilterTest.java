/*
 * Tests the SAML enforced login filter by driving doFilter with Mockito request, response and
 * chain mocks and checking whether it redirects or passes the request on. The filter is built
 * through an anonymous subclass that serves init parameters from a map and then calls initImpl.
 * Each case ends in one of two helpers: assertRedirected expects exactly one redirect and no chain
 * call, and passedOn expects no redirect and returns the request the chain received. Requests
 * default to the "/portal" context on both the request and its servlet context, and a test that
 * needs them to differ overrides single stubs after calling request(). The cases cover the login
 * routes on the decoded uri, the client address against ENFORCED_IPS, the SSO suffix and the
 * hiding of the rememberme cookie.
 */
package org.welvelix.addons.saml.extensions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

public class SamlEnforcedLoginFilterTest {

  /**
   * Parameters come from getInitParameter instead of a FilterConfig, and initImpl runs only after
   * the map is filled. A null argument is stored as null, so the filter sees it the same way as an
   * absent parameter.
   */
  private SamlEnforcedLoginFilter filter(String ips, String suffix) {
    Map<String, String> params = new HashMap<>();
    params.put("ENFORCED_IPS", ips);
    params.put("SSO_URL_SUFFIX", suffix);
    SamlEnforcedLoginFilter filter = new SamlEnforcedLoginFilter() {
      @Override
      public String getInitParameter(String name) {
        return params.get(name);
      }
    };
    filter.initImpl();
    return filter;
  }

  /**
   * The request uri is "/portal" + path, so the servlet path and the uri agree unless a test stubs
   * getRequestURI again.
   */
  private HttpServletRequest request(String remoteAddr, String path, String remoteUser, String query) {
    HttpServletRequest request = mock(HttpServletRequest.class);
    when(request.getRemoteAddr()).thenReturn(remoteAddr);
    when(request.getServletPath()).thenReturn(path);
    when(request.getRemoteUser()).thenReturn(remoteUser);
    when(request.getContextPath()).thenReturn("/portal");
    when(request.getRequestURI()).thenReturn("/portal" + path);
    ServletContext servletContext = mock(ServletContext.class);
    when(servletContext.getContextPath()).thenReturn("/portal");
    when(request.getServletContext()).thenReturn(servletContext);
    when(request.getQueryString()).thenReturn(query);
    return request;
  }

  private HttpServletResponse response() {
    HttpServletResponse response = mock(HttpServletResponse.class);
    // Echoing the argument keeps the redirect location unchanged, so sendRedirect can be verified
    // against the plain expected string; an unstubbed mock would return null.
    when(response.encodeRedirectURL(anyString())).thenAnswer(i -> i.getArgument(0));
    return response;
  }

  private void assertRedirected(SamlEnforcedLoginFilter filter,
                                HttpServletRequest request,
                                String expected) throws Exception {
    HttpServletResponse response = response();
    FilterChain chain = mock(FilterChain.class);
    filter.doFilter(request, response, chain);
    verify(response).sendRedirect(expected);
    verify(chain, never()).doFilter(any(), any());
  }

  /**
   * The captor returns either the original request, checked with assertSame, or whatever the
   * filter passed in its place, whose cookies the tests then inspect.
   */
  private ServletRequest passedOn(SamlEnforcedLoginFilter filter, HttpServletRequest request) throws Exception {
    HttpServletResponse response = response();
    FilterChain chain = mock(FilterChain.class);
    filter.doFilter(request, response, chain);
    verify(response, never()).sendRedirect(anyString());
    ArgumentCaptor<ServletRequest> passed = ArgumentCaptor.forClass(ServletRequest.class);
    verify(chain).doFilter(passed.capture(), any());
    return passed.getValue();
  }

  @Test
  public void everyRouteOfTheLoginHandlerThatTakesAPasswordIsRedirected() throws Exception {
    // A null suffix gives the default "/sso", and the query string is appended after a "?", as in
    // "/portal/sso?initialURI=...".
    SamlEnforcedLoginFilter filter = filter("10.0.0.0/8", null);
    // Mixed case and trailing slash variants are all routes, but "/dologin" without a slash is
    // left out because the next test expects it to pass.
    for (String path : new String[] { "/login", "/login/", "/doLogin", "/doLogin/", "/dologin/" }) {
      assertRedirected(filter,
                       request("10.2.3.4", path, null, "initialURI=/portal/g/:spaces:x"),
                       "/portal/sso?initialURI=/portal/g/:spaces:x");
    }
  }

  @Test
  public void redirectWithoutQueryStringAndWithACustomSuffix() throws Exception {
    // The suffix " /saml " is trimmed, and with a null query no "?" is added, which gives
    // "/portal/saml".
    assertRedirected(filter("10.0.0.0/8", " /saml "),
                     request("10.2.3.4", "/login", null, null),
                     "/portal/saml");
  }

  @Test
  public void theSamlValveUrlIsNeverRedirected() throws Exception {
    HttpServletRequest request = request("10.2.3.4", "/dologin", null, null);
    HttpServletRequest passed = (HttpServletRequest) passedOn(filter("10.0.0.0/8", null), request);
    assertEquals("/dologin", passed.getServletPath());
  }

  @Test
  public void theRedirectUsesTheContextPathOfTheServletContext() throws Exception {
    // A forged context path of the request must never reach the redirect location
    HttpServletRequest request = request("10.2.3.4", "/login", null, null);
    // Only the request context path is changed, and the expected "/portal/sso" still matches the
    // servlet context's "/portal".
    when(request.getContextPath()).thenReturn("/./evil.com/..;/portal");
    assertRedirected(filter("10.0.0.0/8", null), request, "/portal/sso");
  }

  @Test
  public void aRouteThatOnlyTheRouterSeesIsRedirected() throws Exception {
    // The route is decided on the decoded request uri, where %2F is a /
    HttpServletRequest request = request("10.2.3.4", "/login%2F", null, null);
    when(request.getRequestURI()).thenReturn("/portal/login%2F");
    assertRedirected(filter("10.0.0.0/8", null), request, "/portal/sso");

    // The lowercase "%2f" decodes too, giving "/dologin/", which is a route even though "/dologin"
    // is not.
    HttpServletRequest other = request("10.2.3.4", "/dologin%2f", null, null);
    when(other.getRequestURI()).thenReturn("/portal/dologin%2f");
    assertRedirected(filter("10.0.0.0/8", null), other, "/portal/sso");

    // "/sso" reaches the chain; assertNotNull only confirms that something was passed on.
    HttpServletRequest sso = request("10.2.3.4", "/sso", null, null);
    when(sso.getRequestURI()).thenReturn("/portal/sso");
    assertNotNull(passedOn(filter("10.0.0.0/8", null), sso));
  }

  @Test
  public void theLogoutKeepsTheRememberMeCookieSoThatThePortalCanRevokeItsToken() throws Exception {
    // The portal only removes a remember me token when the rememberme cookie is still there
    HttpServletRequest request = request("10.2.3.4", "/logout", null, null);
    when(request.getCookies()).thenReturn(new Cookie[] { new Cookie("rememberme", "token") });
    // assertSame shows that for the exact "/portal/logout" the request goes on unwrapped, with its
    // one cookie.
    ServletRequest passed = passedOn(filter("10.0.0.0/8", null), request);
    assertSame(request, passed);
    assertEquals(1, ((HttpServletRequest) passed).getCookies().length);
  }

  @Test
  public void aLogoutThatThePortalRouterDoesNotSeeAsTheLogoutDoesNotKeepTheCookie() throws Exception {
    // Only the exact logout uri counts as the logout
    for (String uri : new String[] { "/portal/logout;x=1", "/portal//logout", "/portal/logout/", "/portal/logout%3Bx=1" }) {
      HttpServletRequest request = request("10.2.3.4", "/logout", null, null);
      when(request.getRequestURI()).thenReturn(uri);
      when(request.getCookies()).thenReturn(new Cookie[] { new Cookie("rememberme", "token"),
                                                            new Cookie("JSESSIONID", "1") });
      Cookie[] seen = ((HttpServletRequest) passedOn(filter("10.0.0.0/8", null), request)).getCookies();
      assertEquals(1, seen.length, uri);
      assertEquals("JSESSIONID", seen[0].getName(), uri);
    }
  }

  @Test
  public void aBlankSsoSuffixKeepsTheDefault() throws Exception {
    // A blank suffix of two spaces falls back to "/sso" instead of producing "/portal".
    assertRedirected(filter("10.0.0.0/8", "  "), request("10.2.3.4", "/login", null, null), "/portal/sso");
  }

  @Test
  public void aMalformedEncodingOfTheUriIsTreatedAsALoginRoute() throws Exception {
    // A uri that cannot be decoded is redirected rather than let through
    HttpServletRequest request = request("10.2.3.4", "/anything", null, null);
    // The servlet path "/anything" is not a route, so the redirect comes only from the trailing
    // "%" that cannot be decoded.
    when(request.getRequestURI()).thenReturn("/portal/login%");
    assertRedirected(filter("10.0.0.0/8", null), request, "/portal/sso");
  }

  @Test
  public void aMalformedEncodingIsNotTheLogout() {
    HttpServletRequest request = request("10.2.3.4", "/logout", null, null);
    when(request.getRequestURI()).thenReturn("/portal/logout%");
    // The static route checks are called directly, without going through doFilter.
    assertFalse(SamlEnforcedLoginFilter.isLogoutRoute(request));
  }

  @Test
  public void aUriOutsideTheContextPathIsNeitherARouteNorTheLogout() throws Exception {
    // A missing or a foreign uri, which cannot refer to the route nor to the logout
    for (String uri : new String[] { null, "/elsewhere/login" }) {
      HttpServletRequest request = request("10.2.3.4", "/logout", null, null);
      when(request.getRequestURI()).thenReturn(uri);
      assertFalse(SamlEnforcedLoginFilter.isLogoutRoute(request));
    }

    // A missing context path
    HttpServletRequest noContext = request("10.2.3.4", "/logout", null, null);
    // With a null request context path, neither the logout check nor the login check matches.
    when(noContext.getContextPath()).thenReturn(null);
    assertFalse(SamlEnforcedLoginFilter.isLogoutRoute(noContext));
    assertFalse(SamlEnforcedLoginFilter.isLoginRoute(noContext));
  }

  @Test
  public void destroyHasNothingToRelease() {
    // The test only requires that destroy does not throw.
    filter("10.0.0.0/8", null).destroy();
  }

  @Test
  public void aClientThatIsNotListedIsNeverTouched() throws Exception {
    HttpServletRequest request = request("192.168.1.1", "/login", null, null);
    assertSame(request, passedOn(filter("10.0.0.0/8", null), request));

    HttpServletRequest other = request("192.168.1.1", "/portal/dw", null, null);
    assertSame(other, passedOn(filter("10.0.0.0/8", null), other));
  }

  @Test
  public void anAuthenticatedUserIsNeverTouched() throws Exception {
    // A non-null remote user makes the filter let even "/login" through unchanged.
    HttpServletRequest request = request("10.2.3.4", "/login", "root", null);
    assertSame(request, passedOn(filter("10.0.0.0/8", null), request));
  }

  @Test
  public void anEmptyListEnforcesNobody() throws Exception {
    // A null list, an empty list, a blank list and one with no parseable entry all enforce no
    // client.
    for (String ips : new String[] { null, "", "  ", "not-an-ip" }) {
      HttpServletRequest request = request("10.2.3.4", "/login", null, null);
      assertSame(request, passedOn(filter(ips, null), request));
    }
  }

  @Test
  public void theRememberMeCookieOfAnEnforcedClientIsHidden() throws Exception {
    // "/portal/dw" is not a login route, so the request passes, but with the rememberme cookie
    // removed.
    HttpServletRequest request = request("10.2.3.4", "/portal/dw", null, null);
    Cookie remember = new Cookie("rememberme", "token");
    Cookie session = new Cookie("JSESSIONID", "abc");
    when(request.getCookies()).thenReturn(new Cookie[] { session, remember });

    ServletRequest passed = passedOn(filter("10.0.0.0/8", null), request);
    Cookie[] seen = ((HttpServletRequest) passed).getCookies();
    assertEquals(1, seen.length);
    assertEquals("JSESSIONID", seen[0].getName());
  }

  @Test
  public void aRequestWithoutCookiesIsHandled() throws Exception {
    HttpServletRequest request = request("10.2.3.4", "/portal/dw", null, null);
    // A null cookie array stays null instead of becoming an empty array.
    assertNull(((HttpServletRequest) passedOn(filter("10.0.0.0/8", null), request)).getCookies());
  }

  @Test
  public void theRememberMeCookieOfAClientThatIsNotListedIsKept() throws Exception {
    HttpServletRequest request = request("192.168.1.1", "/portal/dw", null, null);
    Cookie remember = new Cookie("rememberme", "token");
    when(request.getCookies()).thenReturn(new Cookie[] { remember });
    HttpServletRequest passed = (HttpServletRequest) passedOn(filter("10.0.0.0/8", null), request);
    assertEquals(1, passed.getCookies().length);
  }

  @Test
  public void theForwardedForHeaderIsNeverRead() throws Exception {
    // Only the transport address is trusted, a forwarded header could be forged by the client
    HttpServletRequest request = request("192.168.1.1", "/login", null, null);
    when(request.getHeader("X-Forwarded-For")).thenReturn("10.2.3.4");
    assertSame(request, passedOn(filter("10.0.0.0/8", null), request));
    verify(request, never()).getHeader("X-Forwarded-For");
    verify(request, never()).getHeaders("X-Forwarded-For");
  }

  @Test
  public void anAddressWithAPortIsStillMatched() throws Exception {
    assertRedirected(filter("10.0.0.0/8, 2001:db8::/32", null),
                     request("10.2.3.4:51234", "/login", null, null),
                     "/portal/sso");
    assertRedirected(filter("10.0.0.0/8, 2001:db8::/32", null),
                     request("[2001:db8::7]:51234", "/login", null, null),
                     "/portal/sso");
  }

  @Test
  public void anAddressThatCannotBeParsedIsEnforced() throws Exception {
    // A client address that cannot be parsed is enforced rather than let through
    for (String address : new String[] { "unknown", "", "999.1.1.1", "10.2.3.4, 10.5.6.7" }) {
      assertRedirected(filter("10.0.0.0/8", null), request(address, "/login", null, null), "/portal/sso");
    }
    assertRedirected(filter("10.0.0.0/8", null), request(null, "/login", null, null), "/portal/sso");
  }

  @Test
  public void aSpacedRangeInTheListIsEnforced() throws Exception {
    assertRedirected(filter("172.16.5.1 - 172.16.5.50", null),
                     request("172.16.5.20", "/login", null, null),
                     "/portal/sso");
  }

}
