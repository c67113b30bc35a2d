/*
 * Stateless: /logout, then a user parameter, then an incoming SAMLRequest are tried in that order,
 * and the acs and RelayState travel between the two pages as hidden fields.
 */
package stubs.sso;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for a SAML identity provider, a plain one: it checks no password and signs nothing.
 * Given an AuthnRequest (SAMLRequest, RelayState), it shows a form asking whom to sign in as; its
 * answer page posts a SAMLResponse naming that user, with the RelayState, to the request's
 * AssertionConsumerServiceURL. /logout ends nothing but says so.
 */
class IdentityProvider extends HttpServlet {

  private static final long serialVersionUID = 1L;

  @Override
  protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
    String relayState = escape(request.getParameter("RelayState"));
    String page;
    if ("/logout".equals(request.getPathInfo())) {
      page = "<p>Signed out of the identity provider.</p><a href=\"/portal/login\">Portal</a>";
    } else if (request.getParameter("user") != null) {
      String answer = "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\">"
          + "<saml:Assertion><saml:Subject><saml:NameID>" + escape(request.getParameter("user")) + "</saml:NameID></saml:Subject>"
          + "</saml:Assertion></samlp:Response>";
      page = "<form method=\"post\" action=\"" + escape(request.getParameter("acs")) + "\">"
          + "<input type=\"hidden\" name=\"SAMLResponse\" value=\"" + Base64.getEncoder().encodeToString(answer.getBytes(StandardCharsets.UTF_8)) + "\"/>"
          + "<input type=\"hidden\" name=\"RelayState\" value=\"" + relayState + "\"/><input type=\"submit\" value=\"Back to the portal\"/></form>"
          + "<script>document.forms[0].submit()</script>";
    } else {
      String acs;
      try {
        // Only base64 is undone here, so a Redirect-binding SAMLRequest, which SAML deflates
        // first, ends in the 400 below, unlike a real identity provider.
        acs = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                                    .parse(new ByteArrayInputStream(Base64.getMimeDecoder().decode(request.getParameter("SAMLRequest"))))
                                    .getDocumentElement().getAttribute("AssertionConsumerServiceURL");
      } catch (Exception e) {
        response.sendError(HttpServletResponse.SC_BAD_REQUEST, "No readable SAMLRequest");
        return;
      }
      page = "<form method=\"post\"><input type=\"hidden\" name=\"acs\" value=\"" + escape(acs) + "\"/>"
          + "<input type=\"hidden\" name=\"RelayState\" value=\"" + relayState + "\"/>"
          + "Sign in as <input name=\"user\"/><input type=\"submit\" value=\"Sign in\"/></form>";
    }
    response.setContentType("text/html;charset=UTF-8");
    response.getWriter().write("<html><body>" + page + "</body></html>\n");
  }

  private static String escape(String value) {
    return value == null ? "" : value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
  }
}
