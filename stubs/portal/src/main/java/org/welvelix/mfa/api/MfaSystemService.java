package org.welvelix.mfa.api;

import java.util.Locale;

/**
 * Stand-in for the portal's second factor systems, which its MFA settings list.
 */
public interface MfaSystemService {

  String getType();

  String getHelpTitle(Locale locale);

  String getHelpContent(Locale locale);
}
