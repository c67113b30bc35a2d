package org.gatein.sso.agent.filter.api;

import jakarta.servlet.GenericFilter;

/**
 * Stand-in for the SSO plug-in's base of its filters: a filter that reads its init parameters
 * through getInitParameter and calls initImpl once it is given its configuration.
 */
public abstract class AbstractSSOInterceptor extends GenericFilter {

  private static final long serialVersionUID = 1L;

  @Override
  public void init() {
    initImpl();
  }

  protected abstract void initImpl();
}
