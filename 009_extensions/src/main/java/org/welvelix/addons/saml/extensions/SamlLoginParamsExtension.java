/*
 * Adds SAML sign-in parameters to the login page extension named "LoginExtension". The constructor
 * decides once whether the extension is active: the "enabled" init parameter must be true and the
 * helper must report SSO as enabled. When active, each call returns a flag, the SAML login URL and
 * the provider type "saml". The URL is the portal context path followed by the helper's redirect
 * suffix.
 */
package org.welvelix.addons.saml.extensions;

import jakarta.servlet.ServletContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.welvelix.container.PortalContainer;
import org.welvelix.container.xml.InitParams;
import org.welvelix.services.log.ExoLogger;
import org.welvelix.services.log.Log;
import org.welvelix.web.ControllerContext;
import org.welvelix.web.login.UIParamsExtension;
import org.welvelix.web.security.sso.SSOHelper;

public class SamlLoginParamsExtension implements UIParamsExtension {

    public static final String ENABLED_PARAM = "enabled";

    public static final String SAML_LOGIN_ENABLED = "samlLoginEnabled";

    public static final String SAML_LOGIN_URL = "samlLoginUrl";

    private static final Log LOG = ExoLogger.getLogger(SamlLoginParamsExtension.class);

    private final boolean enabled;

    private final SSOHelper ssoHelper;

    public SamlLoginParamsExtension(SSOHelper ssoHelper, InitParams params) {
        this.ssoHelper = ssoHelper;
        // Boolean.parseBoolean is true only for "true" in any case, so a missing, empty or
        // misspelled value leaves the extension off.
        boolean flag = params != null
                       && params.getValueParam(ENABLED_PARAM) != null
                       && Boolean.parseBoolean(params.getValueParam(ENABLED_PARAM).getValue());
        enabled = flag && ssoHelper.isSSOEnabled();
        // The else-if logs at most one warning. When the JSP redirection is skipped, the extension
        // stays enabled and only warns.
        if (flag && !ssoHelper.isSSOEnabled()) {
            LOG.warn("gatein.sso.saml.login.page.enabled is true but gatein.sso.enabled is false: SAML login button disabled");
        } else if (flag && ssoHelper.skipJSPRedirection()) {
            LOG.warn("gatein.sso.saml.login.page.enabled is true but the portal login page is skipped: "
                     + "set gatein.sso.skip.jsp.redirection=false to display the SAML login button");
        }
    }

    @Override
    public List<String> getExtensionNames() {
        return Collections.singletonList("LoginExtension");
    }

    @Override
    public Map<String, Object> extendParameters(ControllerContext controllerContext, String extensionName) {
        // The active state is fixed at construction, so later changes in the helper are not seen
        // here.
        if (!enabled) {
            return null;
        }
        Map<String, Object> params = new HashMap<>();
        params.put(SAML_LOGIN_ENABLED, true);
        // For example, a context path "/portal" and a suffix "/sso" give "/portal/sso".
        params.put(SAML_LOGIN_URL, getPortalContextPath(controllerContext) + ssoHelper.getSSORedirectURLSuffix());
        params.put("extendedAuthProviderType", "saml");
        return params;
    }

    //the context path of the portal container if there is one, else that of the current request
    String getPortalContextPath(ControllerContext controllerContext) {
        // If there is no portal container or it has no portal context, the request's own context
        // path is used.
        PortalContainer container = PortalContainer.getInstanceIfPresent();
        ServletContext portalContext = container == null ? null : container.getPortalContext();
        return portalContext == null ? controllerContext.getRequest().getServletContext().getContextPath()
                                     : portalContext.getContextPath();
    }

}
