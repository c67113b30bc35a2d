package org.welvelix.addons.saml.extensions;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;

import org.gatein.sso.saml.plugin.filter.SAML2LogoutFilter;
import org.picketlink.identity.federation.core.SerializablePrincipal;

/**
 * Lets the portal logout of a user who did not sign in through SAML skip the GateIn SAML logout
 * filter. Every other request, logout or not, goes through that filter.
 */
public class HybridSAML2LogoutFilter extends SAML2LogoutFilter {

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        // Both conditions must hold to skip. A request that isn't a portal logout always reaches
        // the SAML filter, even for a plain portal user.
        if (isPortalLogoutInProgress(request) && !isSamlSession(request)) {
            //This is a simple portal user, we don't need GateIn SAML logout filter
            filterChain.doFilter(servletRequest, servletResponse);
        } else {
            //Restore SAML session marker if it is missing during the portal logout.
            restoreSamlMarker(request);

            // Let GateIn SAML logout and SLO.
            delegateToSamlLogout(servletRequest, servletResponse, filterChain);
        }
    }

    /**
     * Re-sets the SAML session marker when it is missing during a portal logout.
     * Uses the subject of the {@link SamlPrincipal} so that the same subject is kept
     * during the logout process.
     */
    private void restoreSamlMarker(HttpServletRequest request) {
        if (isPortalLogoutInProgress(request)
                && request.getUserPrincipal() instanceof SamlPrincipal samlPrincipal) {
            HttpSession session = request.getSession();
            // A marker that is already present is kept, so its subject is never overwritten.
            if (session.getAttribute("picketlink.principal") == null) {
                session.setAttribute("picketlink.principal",
                                     new SerializablePrincipal(samlPrincipal.getSubject()));
            }
        }
    }

    protected void delegateToSamlLogout(ServletRequest servletRequest,
                                        ServletResponse servletResponse,
                                        FilterChain filterChain) throws IOException, ServletException {
        super.doFilter(servletRequest, servletResponse, filterChain);
    }

    /**
     * @return true if the current user comes from a SAML authentication.
     */
    public static boolean isSamlSession(HttpServletRequest request) {
        // getSession(false) means this check never creates a session.
        HttpSession session = request.getSession(false);
        return request.getUserPrincipal() instanceof SamlPrincipal
            || (session != null
                && (session.getAttribute("picketlink.principal") != null
                    || session.getAttribute("SAML_LOGOUT_IN_PROGRESS") != null));
    }
}
