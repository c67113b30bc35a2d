package org.welvelix.addons.saml.extensions;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

import java.util.Arrays;

/**
 * The request without its remember-me cookie, the others kept in their order. A request without
 * cookies keeps none.
 */
class WithoutRememberMeCookie extends HttpServletRequestWrapper {

    static final String REMEMBER_ME = "rememberme";

    WithoutRememberMeCookie(HttpServletRequest request) {
        super(request);
    }

    @Override
    public Cookie[] getCookies() {
        Cookie[] cookies = super.getCookies();
        return cookies == null ? null : Arrays.stream(cookies).filter(cookie -> !REMEMBER_ME.equals(cookie.getName())).toArray(Cookie[]::new);
    }
}
