package org.welvelix.services.resources;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Stand-in for the portal's resource bundles: hands on to Java's resource bundles.
 */
public class ResourceBundleService {

  public ResourceBundle getResourceBundle(String name, Locale locale) {
    return ResourceBundle.getBundle(name, locale);
  }
}
