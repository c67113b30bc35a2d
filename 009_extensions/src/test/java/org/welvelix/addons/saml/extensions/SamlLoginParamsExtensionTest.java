/*
 * Tests the login page extension that adds SAML parameters, built from a mocked SSOHelper and
 * InitParams with an optional "enabled" value. A mocked PortalContainer with its own "/portal"
 * servlet context is set as the current container through ExoContainerContext. setUp saves the
 * container already present and tearDown puts it back, so the container a test installs never
 * carries over to the next test. The rendering request has a servlet context of "/social" and a
 * different request context path. Which prefix ends up in samlLoginUrl therefore shows where the
 * extension took its context path from.
 */
package org.welvelix.addons.saml.extensions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;

import java.util.List;
import java.util.Map;

import org.welvelix.container.ExoContainer;
import org.welvelix.container.ExoContainerContext;
import org.welvelix.container.PortalContainer;
import org.welvelix.container.xml.InitParams;
import org.welvelix.container.xml.ValueParam;
import org.welvelix.web.ControllerContext;
import org.welvelix.web.security.sso.SSOHelper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class SamlLoginParamsExtensionTest {

  private ExoContainer previousContainer;

  @BeforeEach
  public void setUp() {
    previousContainer = ExoContainerContext.getCurrentContainerIfPresent();
  }

  @AfterEach
  public void tearDown() {
    ExoContainerContext.setCurrentContainer(previousContainer);
  }

  /**
   * Only getPortalContext().getContextPath() is stubbed on the container, which is the one value
   * these tests expect the url to use.
   */
  private static void currentPortalContainer(String contextPath) {
    ServletContext portalContext = mock(ServletContext.class);
    when(portalContext.getContextPath()).thenReturn(contextPath);
    PortalContainer container = mock(PortalContainer.class);
    when(container.getPortalContext()).thenReturn(portalContext);
    ExoContainerContext.setCurrentContainer(container);
  }

  /**
   * A null argument leaves the InitParams without an "enabled" entry, which differs from an empty
   * value.
   */
  private static InitParams params(String enabled) {
    InitParams params = new InitParams();
    if (enabled != null) {
      ValueParam param = new ValueParam();
      param.setName("enabled");
      param.setValue(enabled);
      params.addParam(param);
    }
    return params;
  }

  /**
   * The suffix defaults to "/sso"; tests that need another suffix stub it again.
   */
  private static SSOHelper sso(boolean enabled) {
    SSOHelper helper = mock(SSOHelper.class);
    when(helper.isSSOEnabled()).thenReturn(enabled);
    when(helper.getSSORedirectURLSuffix()).thenReturn("/sso");
    return helper;
  }

  private static ControllerContext context() {
    HttpServletRequest request = mock(HttpServletRequest.class);
    ServletContext servletContext = mock(ServletContext.class);
    // The page is rendered by another web application than the portal one
    when(servletContext.getContextPath()).thenReturn("/social");
    when(request.getServletContext()).thenReturn(servletContext);
    // A forged context path of the request, which must never be used
    when(request.getContextPath()).thenReturn("/./evil.com/..;/portal");
    ControllerContext context = mock(ControllerContext.class);
    when(context.getRequest()).thenReturn(request);
    return context;
  }

  @Test
  public void extendsTheLoginPage() {
    currentPortalContainer("/portal");
    SamlLoginParamsExtension extension = new SamlLoginParamsExtension(sso(true), params("true"));
    // The single name "LoginExtension" is also the name each test passes to extendParameters.
    assertEquals(List.of("LoginExtension"), extension.getExtensionNames());

    Map<String, Object> result = extension.extendParameters(context(), "LoginExtension");
    assertEquals(true, result.get("samlLoginEnabled"));
    assertEquals("/portal/sso", result.get("samlLoginUrl"));
    assertEquals("saml", result.get("extendedAuthProviderType"));
  }

  @Test
  public void theSsoUriSuffixOfThePortalIsUsed() {
    SSOHelper helper = sso(true);
    // The url is the container context plus the suffix: "/portal" + "/enter" gives
    // "/portal/enter".
    when(helper.getSSORedirectURLSuffix()).thenReturn("/enter");
    currentPortalContainer("/portal");

    Map<String, Object> result = new SamlLoginParamsExtension(helper, params("true")).extendParameters(context(),
                                                                                                       "LoginExtension");
    assertEquals("/portal/enter", result.get("samlLoginUrl"));
  }

  @Test
  public void theUrlIsOnThePortalWebApplicationNotOnTheOneThatRendersThePage() {
    // The url leads to the context of the portal container, not to the one of the request
    currentPortalContainer("/portal");
    Map<String, Object> result = new SamlLoginParamsExtension(sso(true), params("true"))
                                                                                        .extendParameters(context(),
                                                                                                          "LoginExtension");
    assertEquals("/portal/sso", result.get("samlLoginUrl"));
  }

  @Test
  public void withoutAPortalContainerTheServletContextOfTheRequestIsUsed() {
    // With no current container, the prefix comes from the request's servlet context, "/social",
    // and still not from the request context path.
    ExoContainerContext.setCurrentContainer(null);
    Map<String, Object> result = new SamlLoginParamsExtension(sso(true), params("true"))
                                                                                        .extendParameters(context(),
                                                                                                          "LoginExtension");
    assertEquals("/social/sso", result.get("samlLoginUrl"));
  }

  @Test
  public void aSkippedLoginPageOnlyWarns() {
    SSOHelper helper = sso(true);
    // skipJSPRedirection returning true does not stop the parameters from being added.
    when(helper.skipJSPRedirection()).thenReturn(true);
    currentPortalContainer("/portal");
    assertEquals(true, new SamlLoginParamsExtension(helper, params("true")).extendParameters(context(), "LoginExtension")
                                                                           .get("samlLoginEnabled"));
  }

  @Test
  public void nothingIsAddedWithoutTheFlag() {
    // Only "true" enables the extension
    for (InitParams params : new InitParams[] { params("false"), params(""), params("yes"), params(null), null }) {
      assertNull(new SamlLoginParamsExtension(sso(true), params).extendParameters(context(), "LoginExtension"));
    }
  }

  @Test
  public void nothingIsAddedWhenSsoIsDisabled() {
    // With SSO disabled the result is null even though the flag is "true".
    assertNull(new SamlLoginParamsExtension(sso(false), params("true")).extendParameters(context(), "LoginExtension"));
  }

}
