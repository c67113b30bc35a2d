/*
 * These tests cover the logout filter's choice between the SAML logout and the regular chain. A
 * request counts as SAML when its session holds the "picketlink.principal" marker or a
 * "SAML_LOGOUT_IN_PROGRESS" value, or when its user principal is a SamlPrincipal. Most tests use
 * RecordingFilter, which overrides delegateToSamlLogout so that delegation is recorded without
 * contacting the identity provider. They then check whether the chain was called instead. Other
 * tests use session mocks to check when the marker is written back, and that this happens before
 * the SAML logout starts.
 */
package org.welvelix.addons.saml.extensions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockingDetails;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.security.Principal;
import java.util.ArrayList;
import java.util.List;

import org.apache.catalina.realm.GenericPrincipal;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.picketlink.identity.federation.core.SerializablePrincipal;

public class HybridSAML2LogoutFilterTest {

  /**
   * Only the first test uses this shared instance; it is not a subclass, so delegation there would
   * reach the real SAML logout.
   */
  private final HybridSAML2LogoutFilter filter = new HybridSAML2LogoutFilter();

  @Test
  public void localSessionGetsRegularLogout() throws Exception {
    // The session is not saml : the regular logout takes care of the session.
    HttpSession session = mock(HttpSession.class);
    HttpServletRequest request = logoutRequest(session);
    HttpServletResponse response = mock(HttpServletResponse.class);
    FilterChain chain = mock(FilterChain.class);

    // The session mock is not stubbed, so both marker attributes read as null and the session is
    // judged local.
    assertFalse(HybridSAML2LogoutFilter.isSamlSession(request));

    filter.doFilter(request, response, chain);

    // For a local session the regular logout is just the chain going on with the same request and
    // response.
    verify(chain).doFilter(request, response);
    verify(session, never()).setAttribute(any(), any());
  }

  @Test
  public void samlSessionIsRecognized() {
    // a session comes from a saml authentication when it is bound to a picketlink principal
    HttpSession session = mock(HttpSession.class);
    // Any non-null value counts as the marker; its content is not inspected.
    when(session.getAttribute("picketlink.principal")).thenReturn(new Object());

    assertTrue(HybridSAML2LogoutFilter.isSamlSession(logoutRequest(session)));
  }

  @Test
  public void samlLogoutInProgressIsRecognized() {
    // a saml logout already in progress keeps the session a saml one
    HttpSession session = mock(HttpSession.class);
    when(session.getAttribute("SAML_LOGOUT_IN_PROGRESS")).thenReturn("/portal/logout");

    assertTrue(HybridSAML2LogoutFilter.isSamlSession(logoutRequest(session)));
  }

  @Test
  public void noSessionIsNotSaml() {
    // no exception when there is no session at all
    HttpServletRequest request = mock(HttpServletRequest.class);

    // An unstubbed getSession(false) returns null on a Mockito mock, so this checks that
    // isSamlSession tolerates a missing session.
    assertFalse(HybridSAML2LogoutFilter.isSamlSession(request));
  }

  /**
   * Both getSession() and getSession(false) return the same mock, so every write the filter makes
   * is seen whichever variant it calls. The remote user "root" makes the request authenticated,
   * and the URI "/portal/logout" makes it a logout request.
   */
  private HttpServletRequest logoutRequest(HttpSession session) {
    HttpServletRequest request = mock(HttpServletRequest.class);
    when(request.getRequestURI()).thenReturn("/portal/logout");
    when(request.getRemoteUser()).thenReturn("root");
    when(request.getSession()).thenReturn(session);
    when(request.getSession(false)).thenReturn(session);
    return request;
  }

  /**
   * Records the requests that would start the saml logout instead of performing it against the idp.
   */
  private static class RecordingFilter extends HybridSAML2LogoutFilter {
    /**
     * This flag is never reset, so each test creates its own RecordingFilter.
     */
    private boolean delegated;

    @Override
    protected void delegateToSamlLogout(ServletRequest request, ServletResponse response, FilterChain chain) {
      // The override never calls the chain, so a test that sees both delegated true and a chain
      // call would show both paths were taken.
      delegated = true;
    }
  }

  @Test
  public void samlSessionGoesThroughTheSamlLogout() throws Exception {
    // the logout of a session that comes from a saml authentication goes through the saml logout
    HttpSession session = mock(HttpSession.class);
    when(session.getAttribute("picketlink.principal")).thenReturn(new Object());
    HttpServletRequest request = logoutRequest(session);
    FilterChain chain = mock(FilterChain.class);
    RecordingFilter recording = new RecordingFilter();

    recording.doFilter(request, mock(HttpServletResponse.class), chain);

    assertTrue(recording.delegated, "the logout of a SAML session must go through the IDP");
    // Delegation and the chain exclude each other: a SAML logout must not also run the regular
    // logout.
    verify(chain, never()).doFilter(any(), any());
  }

  @Test
  public void samlLogoutInProgressGoesOnThroughTheSamlLogout() throws Exception {
    // a saml logout already in progress goes on through the saml logout
    HttpSession session = mock(HttpSession.class);
    when(session.getAttribute("SAML_LOGOUT_IN_PROGRESS")).thenReturn("/portal/logout");
    RecordingFilter recording = new RecordingFilter();

    recording.doFilter(logoutRequest(session), mock(HttpServletResponse.class), mock(FilterChain.class));

    assertTrue(recording.delegated);
  }

  @Test
  public void localSessionDoesNotGoThroughTheSamlLogout() throws Exception {
    // no idp involvement for a local session
    RecordingFilter recording = new RecordingFilter();
    FilterChain chain = mock(FilterChain.class);
    HttpServletRequest request = logoutRequest(mock(HttpSession.class));
    HttpServletResponse response = mock(HttpServletResponse.class);

    recording.doFilter(request, response, chain);

    assertFalse(recording.delegated);
    verify(chain).doFilter(request, response);
  }

  @Test
  public void otherRequestsAreLeftToTheParentFilter() throws Exception {
    // requests other than the logout are always left to the saml filter
    HttpServletRequest request = mock(HttpServletRequest.class);
    // A URI other than "/portal/logout", with no session stubbed, still delegates, so non-logout
    // requests never get the local logout.
    when(request.getRequestURI()).thenReturn("/portal/dw");
    RecordingFilter recording = new RecordingFilter();

    recording.doFilter(request, mock(HttpServletResponse.class), mock(FilterChain.class));

    assertTrue(recording.delegated);
  }

  @Test
  public void aSamlPrincipalMarksASamlSessionThatLostItsMarker() throws Exception {
    // a saml principal whose session lost the picketlink marker gets the marker written back,
    // so that its logout still goes through the idp
    HttpSession session = mock(HttpSession.class);
    HttpServletRequest request = logoutRequest(session);
    SamlPrincipal principal = new SamlPrincipal("asample", List.of("users"), "Alex.Sample@corp.example");
    when(request.getUserPrincipal()).thenReturn(principal);
    FilterChain chain = mock(FilterChain.class);
    RecordingFilter recording = new RecordingFilter();

    recording.doFilter(request, mock(HttpServletResponse.class), chain);

    // The session mock still returns null for the marker, so this holds because of the
    // SamlPrincipal alone, as in aSamlPrincipalWithoutSessionIsStillSaml.
    assertTrue(HybridSAML2LogoutFilter.isSamlSession(request));
    assertTrue(recording.delegated, "the logout of a SAML user must go through the IDP");
    ArgumentCaptor<Object> marker = ArgumentCaptor.forClass(Object.class);
    verify(session).setAttribute(eq("picketlink.principal"), marker.capture());
    // assertInstanceOf returns the captured value already cast, so its name can be read directly.
    SerializablePrincipal written = assertInstanceOf(SerializablePrincipal.class, marker.getValue());
    assertEquals("Alex.Sample@corp.example", written.getName());
    // Writing the marker back does not send the request down the chain; the SAML path still owns
    // it.
    verify(chain, never()).doFilter(any(), any());
  }

  @Test
  public void aSamlPrincipalWithoutSessionIsStillSaml() {
    // a saml principal is enough, even without a session
    HttpServletRequest request = mock(HttpServletRequest.class);
    when(request.getUserPrincipal()).thenReturn(new SamlPrincipal("root", List.of()));

    assertTrue(HybridSAML2LogoutFilter.isSamlSession(request));
  }

  @Test
  public void anotherPrincipalWithoutMarkerKeepsTheRegularLogout() throws Exception {
    // another kind of authentication is not to go through the identity provider
    HttpServletRequest request = logoutRequest(mock(HttpSession.class));
    // A Tomcat GenericPrincipal is not a SamlPrincipal, so without a session marker the regular
    // logout applies.
    when(request.getUserPrincipal()).thenReturn(new GenericPrincipal("root", List.of("users")));
    FilterChain chain = mock(FilterChain.class);
    RecordingFilter recording = new RecordingFilter();
    HttpServletResponse response = mock(HttpServletResponse.class);

    recording.doFilter(request, response, chain);

    assertFalse(HybridSAML2LogoutFilter.isSamlSession(request));
    assertFalse(recording.delegated);
    verify(chain).doFilter(request, response);
  }

  @Test
  public void theMarkerOfASessionThatHasItIsLeftAlone() throws Exception {
    HttpSession session = mock(HttpSession.class);
    Object marker = new Object();
    // With a marker already present, no setAttribute happens, so an existing marker is never
    // overwritten, even by the SamlPrincipal's name.
    when(session.getAttribute("picketlink.principal")).thenReturn(marker);
    HttpServletRequest request = logoutRequest(session);
    when(request.getUserPrincipal()).thenReturn(new SamlPrincipal("root", List.of()));

    new RecordingFilter().doFilter(request, mock(HttpServletResponse.class), mock(FilterChain.class));

    verify(session, never()).setAttribute(any(), any());
  }

  @Test
  public void theMarkerIsOnlyWrittenBackForTheLogout() throws Exception {
    // the marker is written back only on the logout requests, never on the regular requests
    HttpSession session = mock(HttpSession.class);
    HttpServletRequest request = mock(HttpServletRequest.class);
    // Same setup as logoutRequest except for the URI, which isolates the rule that write-back
    // happens only on logout.
    when(request.getRequestURI()).thenReturn("/portal/dw");
    when(request.getRemoteUser()).thenReturn("root");
    when(request.getSession()).thenReturn(session);
    when(request.getSession(false)).thenReturn(session);
    when(request.getUserPrincipal()).thenReturn(new SamlPrincipal("root", List.of()));

    new RecordingFilter().doFilter(request, mock(HttpServletResponse.class), mock(FilterChain.class));

    verify(session, never()).setAttribute(any(), any());
  }

  @Test
  public void theMarkerIsNotWrittenBackWithoutAnAuthenticatedUser() throws Exception {
    HttpSession session = mock(HttpSession.class);
    HttpServletRequest request = mock(HttpServletRequest.class);
    // getRemoteUser is left unstubbed and returns null, which counts as no authenticated user, so
    // nothing is written despite the SamlPrincipal.
    when(request.getRequestURI()).thenReturn("/portal/logout");
    when(request.getSession()).thenReturn(session);
    when(request.getSession(false)).thenReturn(session);
    when(request.getUserPrincipal()).thenReturn(new SamlPrincipal("root", List.of()));

    new RecordingFilter().doFilter(request, mock(HttpServletResponse.class), mock(FilterChain.class));

    verify(session, never()).setAttribute(any(), any());
  }

  @Test
  public void theMarkerIsWrittenBackBeforeTheSamlLogoutStarts() throws Exception {
    // the marker must already be in the session when the saml logout starts
    HttpSession session = mock(HttpSession.class);
    HttpServletRequest request = logoutRequest(session);
    SamlPrincipal principal = new SamlPrincipal("root", List.of());
    when(request.getUserPrincipal()).thenReturn(principal);
    List<Object> markerWhenTheLogoutStarts = new ArrayList<>();
    // This anonymous subclass looks at the session mock's recorded calls at the moment delegation
    // happens, rather than after doFilter returns. That is what turns the check into an ordering
    // check.
    HybridSAML2LogoutFilter logoutFilter = new HybridSAML2LogoutFilter() {
      @Override
      protected void delegateToSamlLogout(ServletRequest servletRequest,
                                          ServletResponse servletResponse,
                                          FilterChain filterChain) {
        // This keeps the value argument, at index 1, of each setAttribute call made so far.
        mockingDetails(session).getInvocations()
                               .stream()
                               .filter(i -> i.getMethod().getName().equals("setAttribute"))
                               .forEach(i -> markerWhenTheLogoutStarts.add(i.getArgument(1)));
      }
    };

    logoutFilter.doFilter(request, mock(HttpServletResponse.class), mock(FilterChain.class));

    // Exactly one write by then proves the marker went in before delegation. A write after
    // delegation would leave the list empty, and a second write would make it two.
    assertEquals(1, markerWhenTheLogoutStarts.size());
    // The two-argument SamlPrincipal("root", ...) gives a marker named "root", matching the
    // principal's own name.
    assertEquals("root", ((Principal) markerWhenTheLogoutStarts.get(0)).getName());
  }
}
