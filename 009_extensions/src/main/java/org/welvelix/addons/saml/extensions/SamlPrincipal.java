package org.welvelix.addons.saml.extensions;

import java.util.List;

import org.apache.catalina.realm.GenericPrincipal;

/**
 * Marks the principal of a user session that comes from SAML authentication.
 */
public class SamlPrincipal extends GenericPrincipal {

    private static final long serialVersionUID = 1L;

    private final String subject;

    public SamlPrincipal(String name, List<String> roles) {
        // With no subject, getSubject falls back to the principal name.
        this(name, roles, null);
    }

    /**
     * The subject may be null.
     */
    public SamlPrincipal(String name, List<String> roles, String subject) {
        super(name, roles);
        this.subject = subject;
    }

    /**
     * The SAML subject, read by {@link HybridSAML2LogoutFilter} to restore the
     * picketlink principal of the session during the logout.
     *
     * @return the subject, or the name of the principal if there is none
     */
    public String getSubject() {
        return subject == null ? getName() : subject;
    }

}
