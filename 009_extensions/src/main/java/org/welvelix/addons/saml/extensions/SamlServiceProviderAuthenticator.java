package org.welvelix.addons.saml.extensions;

import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.security.Principal;
import java.util.List;

import org.apache.catalina.Context;
import org.apache.catalina.Session;
import org.apache.catalina.authenticator.SavedRequest;
import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.welvelix.container.PortalContainer;
import org.welvelix.services.cache.CacheService;
import org.gatein.sso.saml.plugin.valve.ServiceProviderAuthenticator;
import org.picketlink.common.exceptions.ConfigurationException;
import org.picketlink.common.exceptions.ProcessingException;
import org.w3c.dom.Document;

/**
 * Keeps the page asked for before the SAML sign-in in a cache, keyed by the RelayState,
 * and restores it as the saved request of the session when the SAML response comes back
 * to a session that doesn't hold it anymore. The principal is a {@link SamlPrincipal}.
 */
public class SamlServiceProviderAuthenticator extends ServiceProviderAuthenticator {

    private static final String AUTHN_REQUEST = "AuthnRequest";

    /**
     * A supplier, so the cache service is looked up on each use rather than at construction.
     */
    final SamlRelayStates relayStates = new SamlRelayStates(this::cacheService);

    @Override
    protected boolean matchRequest(Request request) {
        // Runs before the parent's matchRequest, so a restored saved request is already in the
        // session when the parent checks it.
        restoreTargetOfTheLostSession(request);
        return super.matchRequest(request);
    }

    CacheService cacheService() {
        Context context = getContext();
        PortalContainer container = PortalContainer.getInstance(context == null ? null : context.getServletContext());
        return container == null ? null : container.getComponentInstanceOfType(CacheService.class);
    }

    /**
     * Replaces the RelayState with the id of the kept page when:
     * <ul>
     * <li>the request is sent, and isn't an XMLHttpRequest;</li>
     * <li>the document is an AuthnRequest;</li>
     * <li>there is no signed query string.</li>
     * </ul>
     * Otherwise, or if nothing could be kept, the given RelayState is sent.
     */
    @Override
    protected void sendRequestToIDP(String destination,
                                    Document samlDocument,
                                    String relayState,
                                    Request request,
                                    Response response,
                                    boolean willSendRequest,
                                    String destinationQueryStringWithSignature) throws ProcessingException, ConfigurationException, IOException {
        // A signed redirect query string already holds its RelayState, so the RelayState isn't
        // replaced then. XMLHttpRequests keep theirs as well.
        boolean ours = willSendRequest
                       && destinationQueryStringWithSignature == null
                       && isAuthnRequest(samlDocument)
                       && !"XMLHttpRequest".equalsIgnoreCase(request.getHeader("X-Requested-With"));
        // When nothing is kept, the id is null and the RelayState given by the caller is sent.
        String id = ours ? rememberTarget(request) : null;
        super.sendRequestToIDP(destination, samlDocument, id == null ? relayState : id, request, response, willSendRequest, destinationQueryStringWithSignature);
    }

    /**
     * Keeps the GET request saved in the session in the cache.
     *
     * @return the id to send as RelayState, null if nothing was kept
     */
    String rememberTarget(Request request) {
        Session session = request.getSessionInternal(false);
        Object note = session == null ? null : session.getNote("org.apache.catalina.authenticator.REQUEST");
        // Only GET requests are kept. SamlRelayTarget stores a URI and a query string, but no
        // method or body.
        if (!(note instanceof SavedRequest saved)
            || !"GET".equals(saved.getMethod())) {
            return null;
        }
        SamlRelayTarget target = new SamlRelayTarget(saved.getRequestURI(), saved.getDecodedRequestURI(), saved.getQueryString());
        // The target is checked here and again on restore, against the context path of each
        // request.
        return SamlRelayStates.isTargetOfThisApplication(request.getContextPath(), target) ? relayStates.put(target) : null;
    }

    /**
     * When a SAML response arrives on a session without saved request, puts the page kept
     * under its RelayState back as the saved GET request of the session.
     */
    void restoreTargetOfTheLostSession(Request request) {
        Session known = request.getSessionInternal(false);
        // A session that still holds its saved request needs nothing, and the cached entry is left
        // for its id.
        if (known != null && known.getNote("org.apache.catalina.authenticator.REQUEST") != null) {
            return;
        }
        // RelayState is read only on a request that carries a SAMLResponse.
        String relayState = request.getParameter("SAMLResponse") == null ? null : request.getParameter("RelayState");
        if (relayState == null) {
            return;
        }
        // take removes the entry first, so the id is used up even when nothing is restored below.
        SamlRelayTarget target = relayStates.take(relayState);
        Session session = request.getSessionInternal(true);
        // The note is checked again on the session just fetched or created, so an existing saved
        // request is never replaced.
        if (target == null
            || session.getNote("org.apache.catalina.authenticator.REQUEST") != null
            || !SamlRelayStates.isTargetOfThisApplication(request.getContextPath(), target)) {
            return;
        }
        SavedRequest saved = new SavedRequest();
        saved.setMethod("GET");
        saved.setRequestURI(target.requestURI());
        saved.setDecodedRequestURI(target.decodedRequestURI());
        saved.setQueryString(target.queryString());
        session.setNote("org.apache.catalina.authenticator.REQUEST", saved);
    }

    private static boolean isAuthnRequest(Document document) {
        if (document == null || document.getDocumentElement() == null) {
            return false;
        }
        String name = document.getDocumentElement().getLocalName();
        if (name == null) {
            // Without namespace awareness the DOM gives no local name, so the prefix is stripped:
            // "samlp:AuthnRequest" becomes "AuthnRequest". With no colon, indexOf gives -1 and the
            // name is kept whole.
            name = document.getDocumentElement().getNodeName();
            name = name.substring(name.indexOf(':') + 1);
        }
        return AUTHN_REQUEST.equals(name);
    }

    @Override
    protected Principal getGenericPrincipal(Request request, String username, List<String> roles) {
        // The parent principal supplies the name; the roles are passed on as given.
        String name = super.getGenericPrincipal(request, username, roles).getName();
        return new SamlPrincipal(name, roles, subjectOf(request));
    }

    private static String subjectOf(Request request) {
        HttpSession session = request.getSession(false);
        Object marker = session == null ? null : session.getAttribute("picketlink.principal");
        // Null without the session marker; SamlPrincipal.getSubject then falls back to the name.
        return marker instanceof Principal principal ? principal.getName() : null;
    }

}
