/*
 * Tests SamlServiceProviderAuthenticator, a Tomcat authenticator valve for the SAML
 * service-provider side. One group checks getGenericPrincipal: it builds a serializable
 * SamlPrincipal with the name and roles, and takes the subject from the "picketlink.principal"
 * session attribute. A system property can switch on lower-casing of the name. A second group
 * follows a sign-in through the relay states. rememberTarget and sendRequestToIDP store the user's
 * Tomcat saved request and put its id into the RelayState sent to the IdP.
 * restoreTargetOfTheLostSession puts that saved request back when the answer arrives in a session
 * that lost it. TestValve fixes the POST binding, injects the shared real cache and exposes
 * protected methods to these tests.
 */
package org.welvelix.addons.saml.extensions;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.WriteListener;
import jakarta.servlet.http.HttpSession;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Principal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.catalina.Context;
import org.apache.catalina.Session;
import org.apache.catalina.authenticator.SavedRequest;
import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.welvelix.container.ExoContainerContext;
import org.welvelix.container.PortalContainer;
import org.welvelix.services.cache.CacheService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.picketlink.identity.federation.core.SerializablePrincipal;
import org.w3c.dom.Document;

public class SamlServiceProviderAuthenticatorTest {

  /**
   * The valve reads this system property. clearProperty removes it after every test so a
   * lower-casing test does not leak into the others.
   */
  private static final String FORCE_LOWER_CASE = "gatein.sso.saml.username.forcelowercase";

  private final CacheService cacheService = SamlRelayStatesTest.realCacheService();

  /**
   * The valve and the test share one cache, so a test can read what the valve stored through
   * valve.relayStates.
   */
  private final TestValve valve = new TestValve(cacheService);

  @AfterEach
  public void clearProperty() {
    System.clearProperty(FORCE_LOWER_CASE);
  }

  @Test
  public void theUserOfTheSamlWorkflowGetsASamlPrincipal() {
    // When
    Principal principal = valve.getGenericPrincipal(mock(Request.class), "root", List.of("users", "administrators"));

    // Then
    SamlPrincipal samlPrincipal = assertInstanceOf(SamlPrincipal.class, principal);
    assertEquals("root", samlPrincipal.getName());
    // The roles are compared as sets, because their order is not part of the contract.
    assertEquals(Set.of("users", "administrators"), Set.of(samlPrincipal.getRoles()));
  }

  @Test
  public void theNameKeepsItsCaseByDefault() {
    // With the property unset, "Root" keeps its capital letter.
    assertEquals("Root", valve.getGenericPrincipal(mock(Request.class), "Root", List.of()).getName());
  }

  @Test
  public void theNameIsLowerCasedWhenTheParentValveIsConfiguredToDoSo() {
    // Given
    System.setProperty(FORCE_LOWER_CASE, "true");

    // When
    Principal principal = valve.getGenericPrincipal(mock(Request.class), "Root", List.of("users"));

    // Then
    assertInstanceOf(SamlPrincipal.class, principal);
    assertEquals("root", principal.getName());
  }

  /**
   * The request has an existing session (getSession(false)) holding a SerializablePrincipal under
   * "picketlink.principal". The valve reads the subject the IdP sent from it.
   */
  private static Request requestOfASessionWithTheSubject(String subject) {
    HttpSession session = mock(HttpSession.class);
    when(session.getAttribute("picketlink.principal")).thenReturn(new SerializablePrincipal(subject));

    Request request = mock(Request.class);
    when(request.getSession(false)).thenReturn(session);
    return request;
  }

  @Test
  public void thePrincipalKeepsTheSubjectTheIdpSentWhenTheNameIsMapped() {
    // Given an IdP that identifies the user by their email and a username mapping of the IdP
    SamlPrincipal principal = assertInstanceOf(SamlPrincipal.class,
                                               valve.getGenericPrincipal(requestOfASessionWithTheSubject("John.Doe@corp.example"),
                                                                         "jdoe",
                                                                         List.of("users")));

    // Then
    assertEquals("jdoe", principal.getName());
    // The name is the mapped username "jdoe", while the subject keeps the email exactly as the IdP
    // sent it.
    assertEquals("John.Doe@corp.example", principal.getSubject());
  }

  @Test
  public void theSubjectKeepsItsCaseWhenTheNameIsLowerCased() {
    // Given
    System.setProperty(FORCE_LOWER_CASE, "true");

    // When
    SamlPrincipal principal = assertInstanceOf(SamlPrincipal.class,
                                               valve.getGenericPrincipal(requestOfASessionWithTheSubject("John.Doe"),
                                                                         "John.Doe",
                                                                         List.of()));

    // Then
    assertEquals("john.doe", principal.getName());
    // Lower-casing applies to the name only: "John.Doe" becomes "john.doe", but the subject stays
    // "John.Doe".
    assertEquals("John.Doe", principal.getSubject());
  }

  @Test
  public void withoutASubjectInTheSessionTheSubjectIsTheName() {
    // A bare mock returns null from getSession(false), so there is no session, and the subject
    // falls back to the name "root".
    assertEquals("root", ((SamlPrincipal) valve.getGenericPrincipal(mock(Request.class), "root", List.of())).getSubject());
  }

  /**
   * Round-trips the principal through Java serialization, as a persisted session would. The copy
   * must still be a SamlPrincipal with both its name and its subject.
   */
  @Test
  public void theTypeOfThePrincipalSurvivesTheSerializationOfASession() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(valve.getGenericPrincipal(requestOfASessionWithTheSubject("root@corp.example"), "root", List.of("users")));
    }

    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
      Object copy = in.readObject();
      assertInstanceOf(SamlPrincipal.class, copy);
      assertEquals("root", ((SamlPrincipal) copy).getName());
      assertEquals("root@corp.example", ((SamlPrincipal) copy).getSubject());
    }
  }

  /**
   * Imitates the IdP's answer: a SAMLResponse parameter is present and the RelayState is the given
   * value. getSessionInternal(false) is left unstubbed and returns null, so the valve sees no
   * existing session and gets the given one only by asking with true.
   */
  private static Request requestOfTheIdp(Session session, String relayState) {
    Request request = mock(Request.class);
    when(request.getContextPath()).thenReturn("/portal");
    when(request.getParameter("SAMLResponse")).thenReturn("PHJlc3BvbnNlLz4=");
    when(request.getParameter("RelayState")).thenReturn(relayState);
    when(request.getSessionInternal(true)).thenReturn(session);
    return request;
  }

  /**
   * Puts a SavedRequest under Tomcat's authenticator note key in the session, as Tomcat does
   * before it sends the user away to sign in. getSessionInternal(false) returns that session.
   */
  private static Request requestOfTheUser(Session session, String method, String uri, String query) {
    SavedRequest saved = new SavedRequest();
    saved.setMethod(method);
    saved.setRequestURI(uri);
    saved.setDecodedRequestURI(uri);
    saved.setQueryString(query);
    when(session.getNote("org.apache.catalina.authenticator.REQUEST")).thenReturn(saved);

    Request request = mock(Request.class);
    when(request.getContextPath()).thenReturn("/portal");
    when(request.getSessionInternal(false)).thenReturn(session);
    return request;
  }

  @Test
  public void theRequestOfTheUserSurvivesTheLossOfTheSessionCookie() {
    // Given the request of the user, kept before they leave for the IdP
    String uri = "/portal/sso";
    String query = "initialURI=/portal/g/:spaces:x/wiki";
    // rememberTarget reads the saved request from the session and gives back the relay-state id
    // for it.
    String id = valve.rememberTarget(requestOfTheUser(mock(Session.class), "GET", uri, query));
    assertNotNull(id);

    // When they come back in a session that knows nothing anymore, with their RelayState
    Session newSession = mock(Session.class);
    // The new session mock returns null for every note, like a session created after the cookie
    // was lost.
    valve.restoreTargetOfTheLostSession(requestOfTheIdp(newSession, id));

    // Then the saved request of their session is the one they came from
    ArgumentCaptor<SavedRequest> restored = ArgumentCaptor.forClass(SavedRequest.class);
    // Captures the SavedRequest that the valve rebuilds from the stored target and writes under
    // the same note key.
    verify(newSession).setNote(eq("org.apache.catalina.authenticator.REQUEST"), restored.capture());
    assertEquals("GET", restored.getValue().getMethod());
    assertEquals(uri, restored.getValue().getRequestURI());
    assertEquals(query, restored.getValue().getQueryString());

    // And the redirect of the valve will reuse the parameters of the user
    when(newSession.getNote("org.apache.catalina.authenticator.REQUEST")).thenReturn(restored.getValue());
    // savedRequestURL joins the path and the query with '?', which gives
    // "/portal/sso?initialURI=/portal/g/:spaces:x/wiki".
    assertEquals(uri + "?" + query, valve.redirectOf(newSession));
  }

  @Test
  public void theParentValveRestoresTheTargetThroughTheHookBeforeItReadsTheAnswer() {
    // Given
    String id = valve.rememberTarget(requestOfTheUser(mock(Session.class), "GET", "/portal/dologin", "initialURI=/portal/dw/tasks"));

    // And a session that knows nothing of the request of the user
    Map<String, Object> notes = new HashMap<>();
    Session newSession = mock(Session.class);
    // Backs the mock session with a map, so a note written by the valve during authenticate can be
    // read back later in the same call.
    doAnswer(call -> notes.put(call.getArgument(0), call.getArgument(1))).when(newSession).setNote(anyString(), any());
    when(newSession.getNote(anyString())).thenAnswer(call -> notes.get(call.getArgument(0)));

    // When
    Request request = requestOfTheIdp(newSession, id);
    // Both session lookups give the same session, so the restore and the parent's later reading
    // see one note store.
    when(request.getSessionInternal(false)).thenReturn(newSession);
    Context context = mock(Context.class);
    when(request.getContext()).thenReturn(context);

    // The parent fails later on the mocked answer. The test accepts any RuntimeException, because
    // it only checks that the note was restored before that point.
    assertThrows(RuntimeException.class,
                 () -> valve.authenticateThroughTheParent(request, mock(Response.class)));

    assertEquals("/portal/dologin?initialURI=/portal/dw/tasks", valve.redirectOf(newSession));
  }

  @Test
  public void theIdIsGoodForOneAnswer() {
    // Given
    String id = valve.rememberTarget(requestOfTheUser(mock(Session.class), "GET", "/portal/sso", null));
    // This first answer uses up the id.
    valve.restoreTargetOfTheLostSession(requestOfTheIdp(mock(Session.class), id));

    // When the same RelayState comes back a second time
    Session replay = mock(Session.class);
    // The same id comes back a second time, and take now gives null.
    valve.restoreTargetOfTheLostSession(requestOfTheIdp(replay, id));

    // Then nothing is done for it
    verify(replay, never()).setNote(eq("org.apache.catalina.authenticator.REQUEST"), any());
  }

  @Test
  public void aSessionThatKeptItsSavedRequestIsLeftAlone() {
    String id = valve.rememberTarget(requestOfTheUser(mock(Session.class), "GET", "/portal/sso", null));

    Session kept = mock(Session.class);
    // The session still has its saved request, so the valve must not replace it with the stored
    // one.
    when(kept.getNote("org.apache.catalina.authenticator.REQUEST")).thenReturn(new SavedRequest());

    valve.restoreTargetOfTheLostSession(requestOfTheIdp(kept, id));

    verify(kept, never()).setNote(eq("org.apache.catalina.authenticator.REQUEST"), any());
  }

  @Test
  public void aSessionThatKeptItsSavedRequestIsLeftAloneBeforeAnyParameterIsRead() {
    Session kept = mock(Session.class);
    when(kept.getNote("org.apache.catalina.authenticator.REQUEST")).thenReturn(new SavedRequest());

    Request request = mock(Request.class);
    when(request.getSessionInternal(false)).thenReturn(kept);

    valve.restoreTargetOfTheLostSession(request);

    // The valve checks the existing session before it reads any parameter. A session that still
    // has its saved request costs no parameter read and no note write.
    verify(request, never()).getParameter(anyString());
    verify(kept, never()).setNote(anyString(), any());
  }

  @Test
  public void anIdThatTheValveDidNotGiveIsIgnored() {
    Session session = mock(Session.class);

    // the target of a sign-in the valve never started
    valve.restoreTargetOfTheLostSession(requestOfTheIdp(session, "/portal/g/:spaces:x"));
    // and an id that can be anything but a state of this process
    valve.restoreTargetOfTheLostSession(requestOfTheIdp(session, "https://evil.example/"));

    // Neither RelayState was given by the relay states, so take finds nothing and the session is
    // not touched.
    verify(session, never()).setNote(eq("org.apache.catalina.authenticator.REQUEST"), any());
  }

  @Test
  public void aRelayStateThatComesWithoutAnAnswerIsIgnored() {
    String id = valve.rememberTarget(requestOfTheUser(mock(Session.class), "GET", "/portal/sso", null));

    Session session = mock(Session.class);
    Request request = requestOfTheIdp(session, id);
    // A valid id with no SAMLResponse is not treated as an answer, and the id is not used.
    when(request.getParameter("SAMLResponse")).thenReturn(null);

    valve.restoreTargetOfTheLostSession(request);

    verify(session, never()).setNote(eq("org.apache.catalina.authenticator.REQUEST"), any());
  }

  @Test
  public void aRequestThatIsNotAGetIsNotKept() {
    // Only a GET saved request is kept, so a POST gives no id.
    assertNull(valve.rememberTarget(requestOfTheUser(mock(Session.class), "POST", "/portal/sso", null)));
  }

  @Test
  public void aTargetOutsideTheApplicationIsNotKept() {
    // The target goes through the same check as isTargetOfThisApplication, and a protocol-relative
    // path fails it.
    assertNull(valve.rememberTarget(requestOfTheUser(mock(Session.class), "GET", "//evil.example/portal", null)));
  }

  @Test
  public void nothingIsKeptWithoutASavedRequest() {
    Request request = mock(Request.class);
    when(request.getContextPath()).thenReturn("/portal");
    // The session has no saved-request note, so there is nothing to keep.
    when(request.getSessionInternal(false)).thenReturn(mock(Session.class));
    assertNull(valve.rememberTarget(request));
  }

  private static Document parse(String xml) throws Exception {
    // Namespace awareness lets the valve see the samlp namespace of the root element, next to its
    // local name.
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    return factory.newDocumentBuilder()
                  .parse(new ByteArrayInputStream(xml.getBytes(UTF_8)));
  }

  // Runs sendRequestToIDP and reads the RelayState the valve would deliver to the identity provider
  private String relayStateSentToTheIdp(String requestXml, String destinationQueryStringWithSignature) throws Exception {
    // The session holds a GET saved request of /portal/sso, which the valve is expected to store
    // when it sends an AuthnRequest.
    Document document = parse(requestXml);
    Session session = mock(Session.class);
    SavedRequest saved = new SavedRequest();
    saved.setMethod("GET");
    saved.setRequestURI("/portal/sso");
    saved.setDecodedRequestURI("/portal/sso");
    saved.setQueryString("initialURI=/portal/g/:spaces:x");
    when(session.getNote("org.apache.catalina.authenticator.REQUEST")).thenReturn(saved);

    Request request = mock(Request.class);
    when(request.getContextPath()).thenReturn("/portal");
    when(request.getSessionInternal(false)).thenReturn(session);

    Response response = mock(Response.class);
    ByteArrayOutputStream page = new ByteArrayOutputStream();
    // Collects every byte the valve writes to the response into page. isReady is always true and
    // the write listener is ignored, because writes here are blocking.
    ServletOutputStream output = new ServletOutputStream() {

      @Override
      public void write(int b) {
        page.write(b);
      }

      @Override
      public boolean isReady() {
        return true;
      }

      @Override
      public void setWriteListener(WriteListener listener) {
      }
    };
    when(response.getOutputStream()).thenReturn(output);

    valve.sendRequestToIDP("https://idp.example/sso", document, "fromTheHandler", request, response, true,
                           destinationQueryStringWithSignature);

    // Extracts the value of the RelayState field from the form the valve writes. The match ignores
    // case, and null means no such field was written.
    Matcher relayState = Pattern.compile("NAME=\"RelayState\"\\s+VALUE=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE)
                                .matcher(page.toString(UTF_8));
    return relayState.find() ? relayState.group(1) : null;
  }

  @Test
  public void theAuthnRequestToTheIdpCarriesTheIdOfTheTarget() throws Exception {
    String requestXml = "<samlp:AuthnRequest xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" ID=\"_1\"/>";

    String id = relayStateSentToTheIdp(requestXml, null);

    assertNotNull(id);
    // For an AuthnRequest, the handler's RelayState is replaced by an id. Taking that id gives
    // back the path and query of the saved request.
    assertNotEquals("fromTheHandler", id);
    SamlRelayTarget target = valve.relayStates.take(id);
    assertEquals("/portal/sso", target.requestURI());
    assertEquals("initialURI=/portal/g/:spaces:x", target.queryString());
  }

  @Test
  public void aRequestThatIsNotAnAuthnRequestKeepsItsRelayState() throws Exception {
    String logout = "<samlp:LogoutRequest xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" ID=\"_2\"/>";

    // A LogoutRequest is not an AuthnRequest, so the handler's value goes out unchanged.
    assertEquals("fromTheHandler", relayStateSentToTheIdp(logout, null));
  }

  @Test
  public void anAjaxRequestKeepsNothing() throws Exception {
    // Given the request of a user who is not on a page that reloads
    Request request = mock(Request.class);
    // An XMLHttpRequest cannot be replayed as a page load, so the valve must not even look at the
    // session.
    when(request.getHeader("X-Requested-With")).thenReturn("XMLHttpRequest");

    // When the valve starts the workflow from that request
    Response response = mock(Response.class);
    valve.sendRequestToIDP("https://idp.example/sso",
                           parse("<samlp:AuthnRequest xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" ID=\"_1\"/>"),
                           "fromTheHandler",
                           request,
                           response,
                           true,
                           null);

    // Then the session of the user is not touched for a request that cannot be replayed
    verify(request, never()).getSessionInternal(false);
  }

  @Test
  public void aSignedQueryStringOfTheRedirectBindingKeepsItsRelayState() throws Exception {
    // Given
    Document document =
        parse("<samlp:AuthnRequest xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" ID=\"_1\"/>");

    Request request = mock(Request.class);
    when(request.getSessionInternal(false)).thenReturn(mock(Session.class));

    Response response = mock(Response.class);

    // When the workflow uses the redirect binding
    SamlServiceProviderAuthenticator redirecting = new SamlServiceProviderAuthenticator() {
      @Override
      protected String getBinding() {
        return "REDIRECT";
      }
    };
    redirecting.sendRequestToIDP("https://idp.example/sso",
                                 document,
                                 "fromTheHandler",
                                 request,
                                 response,
                                 true,
                                 "SAMLRequest=x&RelayState=fromTheHandler&SigAlg=y&Signature=z");

    // Then
    verify(request, never()).getSessionInternal(false);
  }

  @Test
  public void theCacheServiceDoesNotComeFromTheContainerOfTheThread() {
    // Given a container that is left over on the thread
    PortalContainer leftOver = mock(PortalContainer.class);
    when(leftOver.getComponentInstanceOfType(CacheService.class)).thenReturn(cacheService);
    // A container left on the thread holds the shared cache. A plain valve still gets null from
    // cacheService(), so it does not look the cache up through the thread's current container.
    ExoContainerContext.setCurrentContainer(leftOver);
    try {
      // Then
      assertNull(new SamlServiceProviderAuthenticator().cacheService());
    } finally {
      // Clears the thread's container so it does not leak into later tests run on the same thread.
      ExoContainerContext.setCurrentContainer(null);
    }
  }

  // A valve with the POST binding that uses the cache service of the test
  static class TestValve extends SamlServiceProviderAuthenticator {
    private final CacheService cacheService;

    TestValve(CacheService cacheService) {
      this.cacheService = cacheService;
    }

    @Override
    protected String getBinding() {
      return "POST";
    }

    @Override
    CacheService cacheService() {
      return cacheService;
    }

    String redirectOf(Session session) {
      // Exposes the protected savedRequestURL, which builds the redirect address from the
      // session's saved request.
      return savedRequestURL(session);
    }

    boolean authenticateThroughTheParent(Request request, Response response) throws IOException {
      // Exposes the protected authenticate, so a test can run the whole parent path, including the
      // restore step.
      return authenticate(request, response);
    }
  }
}
