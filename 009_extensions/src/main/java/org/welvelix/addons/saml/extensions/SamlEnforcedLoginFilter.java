package org.welvelix.addons.saml.extensions;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import org.welvelix.services.log.ExoLogger;
import org.welvelix.services.log.Log;
import org.gatein.sso.agent.filter.api.AbstractSSOInterceptor;

/**
 * Forces the SAML authentication route for the unauthenticated requests of enforced
 * client addresses.
 *
 * <ul>
 * <li>enforced address, login route : the browser is redirected to the SAML
 * authentication route of its context, with the query string such as it arrived.</li>
 * <li>enforced address, logout route : the request is let through.</li>
 * <li>enforced address, other routes : the request goes on without its remember-me
 * cookie.</li>
 * <li>an authenticated request, an empty list, or an address which is neither enforced
 * nor unparseable : the filter does nothing. An address which isn't an IP literal is
 * enforced.</li>
 * </ul>
 *
 * <p>Configuration, all optional :</p>
 * <ul>
 * <li>{@code ENFORCED_IPS} : the list of the enforced client addresses, see
 * {@link IpMatcher}.</li>
 * <li>{@code SSO_URL_SUFFIX} : the suffix of the SAML authentication route
 * appended to the context path, {@code /sso} by default.</li>
 * </ul>
 */
public class SamlEnforcedLoginFilter extends AbstractSSOInterceptor {

    /**
     * /login and /doLogin, with or without a trailing slash, and /dologin/
     */
    static final Pattern LOGIN_ROUTES = Pattern.compile("/(login|doLogin)/?|/dologin/");

    static final String LOGOUT_ROUTE = "/logout";

    private static final Log LOG = ExoLogger.getLogger(SamlEnforcedLoginFilter.class);

    /**
     * Empty until initImpl runs, so every request passes through until then.
     */
    private IpMatcher enforcedIps = new IpMatcher(null);

    private String ssoUrlSuffix = "/sso";

    @Override
    public void doFilter(ServletRequest servletRequest,
                         ServletResponse servletResponse,
                         FilterChain filterChain) throws IOException, ServletException {

        HttpServletRequest request = (HttpServletRequest) servletRequest;
        // Authenticated requests and an empty list are let through before isEnforced is evaluated.
        if (request.getRemoteUser() != null
            || enforcedIps.isEmpty()
            || !isEnforced(request)) {
            filterChain.doFilter(servletRequest, servletResponse);
        } else if (isLoginRoute(request)) {
            // Example: context "/portal", suffix "/sso", query "initialURI=/x" gives
            // "/portal/sso?initialURI=/x". The query string is appended without re-encoding.
            String url = request.getServletContext().getContextPath() + ssoUrlSuffix;
            if (request.getQueryString() != null) {
                url += "?" + request.getQueryString();
            }
            HttpServletResponse response = (HttpServletResponse) servletResponse;
            // encodeRedirectURL lets the container add the session id when cookies aren't in use.
            response.sendRedirect(response.encodeRedirectURL(url));
        } else if (isLogoutRoute(request)) {
            // The logout keeps its cookies, unlike the other routes of an enforced address.
            filterChain.doFilter(servletRequest, servletResponse);
        } else {
            //the remember-me cookie is hidden from the rest of the chain
            filterChain.doFilter(new WithoutRememberMeCookie(request), servletResponse);
        }
    }

    @Override
    public void destroy() {
        //this filter holds nothing
    }

    @Override
    protected void initImpl() {
        // A missing parameter gives an empty list, and the filter then does nothing.
        enforcedIps = new IpMatcher(getInitParameter("ENFORCED_IPS"));

        // A blank value keeps "/sso". Any other value is trimmed.
        String suffix = getInitParameter("SSO_URL_SUFFIX");
        if (suffix != null && !suffix.isBlank()) {
            ssoUrlSuffix = suffix.trim();
        }
        LOG.info("SAML login enforced for the client addresses: {}", enforcedIps.isEmpty() ? "none" : enforcedIps.getEntries());
    }

    /**
     * An address which isn't an IP literal is enforced as well, as it can't be checked
     * against the list.
     *
     * @return true if the address is under the enforcement of the list
     */
    protected boolean isEnforced(HttpServletRequest request) {
        String address = request.getRemoteAddr();
        // Null, empty and hostname addresses are enforced, because they can't be compared with the
        // list.
        return enforcedIps.matches(address) || !IpMatcher.isClientAddress(address);
    }

    /**
     * Matches the servlet path, then the decoded path of the request below the context
     * path, against the login routes. The query string isn't involved.
     *
     * @return true if the route must lead to authentication
     */
    static boolean isLoginRoute(HttpServletRequest request) {
        // The servlet path is tried first. The decoded path also catches encoded forms, such as
        // "/%6Cogin", which decodes to "/login".
        if (LOGIN_ROUTES.matcher(request.getServletPath()).matches()) {
            return true;
        }
        try {
            String routed = routedPath(request);
            return routed != null && LOGIN_ROUTES.matcher(routed).matches();
        } catch (IllegalArgumentException e) {
            //malformed percent encoding: treated as a login route
            return true;
        }
    }

    /**
     * Both the servlet path and the decoded path below the context path must be the
     * logout route.
     *
     * @return true if the regular logout must be let through
     */
    static boolean isLogoutRoute(HttpServletRequest request) {
        // If the paths disagree or an escape is malformed, the request isn't a logout and goes on
        // without its remember-me cookie.
        if (!LOGOUT_ROUTE.equals(request.getServletPath())) {
            return false;
        }
        try {
            return LOGOUT_ROUTE.equals(routedPath(request));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * The path of the request below the context path, percent-decoded as UTF-8 with
     * {@code +} kept as is.
     *
     * @return the decoded path, or null if the request URI isn't under the context path
     * @throws IllegalArgumentException if an escape in the path isn't a valid percent
     *         encoding
     */
    private static String routedPath(HttpServletRequest request) {
        String uri = request.getRequestURI();
        String contextPath = request.getContextPath();
        // With the root context the context path is "", so every URI starts with it.
        if (uri == null || contextPath == null || !uri.startsWith(contextPath)) {
            return null;
        }
        // Example: "/a+b%20c" decodes to "/a+b c".
        String rest = uri.substring(contextPath.length());
        //only percent escapes are decoded, '+' stays a plus sign
        return URLDecoder.decode(rest.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

}
