package org.gatein.sso.saml.plugin.valve;

import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.catalina.Context;
import org.apache.catalina.Session;
import org.apache.catalina.authenticator.FormAuthenticator;
import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.realm.GenericPrincipal;
import org.picketlink.common.exceptions.ConfigurationException;
import org.picketlink.common.exceptions.ProcessingException;
import org.picketlink.identity.federation.core.SerializablePrincipal;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the SSO plug-in's SAML service provider valve, a plain one. A request to a protected
 * page is saved in the session and an AuthnRequest is sent to the identity provider; the identity
 * provider's answer, a SAMLResponse whose NameID names the user, is taken without checking any
 * signature, the user's roles coming from the context's realm, and the user is sent back to the
 * saved page. The binding is POST, or REDIRECT when getBinding says so.
 */
public class ServiceProviderAuthenticator extends FormAuthenticator {

  private static final String SAML_PROTOCOL = "urn:oasis:names:tc:SAML:2.0:protocol";

  private static final String SAML_ASSERTION = "urn:oasis:names:tc:SAML:2.0:assertion";

  private String identityProviderUrl = "/idp";

  public void setIdentityProviderUrl(String identityProviderUrl) {
    this.identityProviderUrl = identityProviderUrl;
  }

  /** The web application whose pages the valve protects. */
  protected Context getContext() {
    return context;
  }

  protected String getBinding() {
    return "POST";
  }

  @Override
  protected boolean doAuthenticate(Request request, HttpServletResponse response) throws IOException {
    return authenticate(request, (Response) response);
  }

  protected boolean authenticate(Request request, Response response) throws IOException {
    if (request.getUserPrincipal() != null) {
      return true;
    }
    if (matchRequest(request)) {
      // the page asked for before the sign-in, once signed in
      Session session = request.getSessionInternal(true);
      register(request, response, session.getPrincipal(), getAuthMethod(), null, null);
      return restoreRequest(request, session);
    }
    String samlResponse = request.getParameter("SAMLResponse");
    if (samlResponse != null) {
      String subject = nameId(samlResponse);
      Principal known = request.getContext().getRealm().authenticate(subject);
      if (!(known instanceof GenericPrincipal user)) {
        response.sendError(HttpServletResponse.SC_FORBIDDEN);
        return false;
      }
      request.getSession(true).setAttribute("picketlink.principal", new SerializablePrincipal(subject));
      Principal principal = getGenericPrincipal(request, user.getName(), Arrays.asList(user.getRoles()));
      Session session = request.getSessionInternal(true);
      register(request, response, principal, "SAML", principal.getName(), null);
      String target = savedRequestURL(session);
      response.sendRedirect(response.encodeRedirectURL(target == null ? request.getContextPath() + "/" : target));
      return false;
    }
    saveRequest(request, request.getSessionInternal(true));
    try {
      sendRequestToIDP(identityProviderUrl, authnRequest(request.getContextPath() + "/dologin"), null, request, response, true, null);
    } catch (ProcessingException | ConfigurationException e) {
      throw new IOException(e);
    }
    return false;
  }

  /**
   * The page sent to the browser posts the SAML message (SAMLRequest, or SAMLResponse when
   * willSendRequest is false) and the RelayState to the destination; the REDIRECT binding puts them
   * in the query string, or sends the signed one given. A script's request without user is refused.
   */
  protected void sendRequestToIDP(String destination,
                                  Document samlDocument,
                                  String relayState,
                                  Request request,
                                  Response response,
                                  boolean willSendRequest,
                                  String destinationQueryStringWithSignature) throws ProcessingException, ConfigurationException,
                                                                               IOException {
    if ("XMLHttpRequest".equalsIgnoreCase(request.getHeader("X-Requested-With")) && request.getUserPrincipal() == null) {
      response.sendError(HttpServletResponse.SC_FORBIDDEN);
      return;
    }
    String key = willSendRequest ? "SAMLRequest" : "SAMLResponse";
    String message = Base64.getEncoder().encodeToString(serialize(samlDocument).getBytes(StandardCharsets.UTF_8));
    if ("REDIRECT".equals(getBinding())) {
      String query = destinationQueryStringWithSignature != null ? destinationQueryStringWithSignature
                                                                 : key + "=" + encode(message)
                                                                     + (relayState == null ? "" : "&RelayState=" + encode(relayState));
      response.sendRedirect(destination + "?" + query);
      return;
    }
    String page = "<HTML><BODY ONLOAD=\"document.forms[0].submit()\"><FORM METHOD=\"POST\" ACTION=\"" + destination + "\">"
        + "<INPUT TYPE=\"HIDDEN\" NAME=\"" + key + "\" VALUE=\"" + message + "\"/>"
        + (relayState == null ? "" : "<INPUT TYPE=\"HIDDEN\" NAME=\"RelayState\" VALUE=\"" + relayState.replace("\"", "&quot;") + "\"/>")
        + "<NOSCRIPT><INPUT TYPE=\"SUBMIT\" VALUE=\"Continue\"/></NOSCRIPT></FORM></BODY></HTML>";
    response.setContentType("text/html;charset=UTF-8");
    response.getOutputStream().write(page.getBytes(StandardCharsets.UTF_8));
  }

  /** The principal of the signed-in user, lower-cased when gatein.sso.saml.username.forcelowercase is true. */
  protected Principal getGenericPrincipal(Request request, String username, List<String> roles) {
    boolean lowerCase = Boolean.getBoolean("gatein.sso.saml.username.forcelowercase");
    return new GenericPrincipal(lowerCase ? username.toLowerCase(Locale.ROOT) : username, roles);
  }

  private static Document authnRequest(String assertionConsumerServiceUrl) throws ProcessingException {
    try {
      Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      Element request = document.createElementNS(SAML_PROTOCOL, "samlp:AuthnRequest");
      request.setAttribute("ID", "_" + UUID.randomUUID());
      request.setAttribute("Version", "2.0");
      request.setAttribute("IssueInstant", Instant.now().toString());
      request.setAttribute("AssertionConsumerServiceURL", assertionConsumerServiceUrl);
      document.appendChild(request);
      return document;
    } catch (javax.xml.parsers.ParserConfigurationException e) {
      throw new ProcessingException(e);
    }
  }

  /** The NameID of the answer's assertion, null when there is none. */
  private static String nameId(String samlResponse) throws IOException {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      NodeList names = factory.newDocumentBuilder()
                              .parse(new ByteArrayInputStream(Base64.getMimeDecoder().decode(samlResponse)))
                              .getElementsByTagNameNS(SAML_ASSERTION, "NameID");
      return names.getLength() == 0 ? null : names.item(0).getTextContent().trim();
    } catch (Exception e) {
      throw new IOException("The answer of the identity provider cannot be read", e);
    }
  }

  private static String serialize(Document document) throws ProcessingException {
    try {
      StringWriter xml = new StringWriter();
      TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(xml));
      return xml.toString();
    } catch (TransformerException e) {
      throw new ProcessingException(e);
    }
  }

  private static String encode(String value) {
    return URLEncoder.encode(value, StandardCharsets.UTF_8);
  }
}
