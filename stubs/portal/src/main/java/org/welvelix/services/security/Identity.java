package org.welvelix.services.security;

/**
 * Stand-in for the identity of a signed-in user.
 */
public class Identity {

  private final String userId;

  public Identity(String userId) {
    this.userId = userId;
  }

  public String getUserId() {
    return userId;
  }
}
