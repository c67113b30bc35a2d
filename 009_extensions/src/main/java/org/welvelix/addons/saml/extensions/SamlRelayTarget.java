package org.welvelix.addons.saml.extensions;

import java.io.Serializable;

/**
 * The page that was asked for before the SAML sign-in.
 */
record SamlRelayTarget(String requestURI, String decodedRequestURI, String queryString) implements Serializable {
}
