package stubs.portlet;

import javax.inject.Provider;

import juzu.inject.ProviderFactory;

import org.welvelix.container.ExoContainerContext;

/**
 * Stand-in for the portal's handing of its services to the Juzu applications that bind them: a
 * bound type gets the component of the current container, and a type that the container lacks is
 * left to Juzu.
 */
public class ContainerProviderFactory implements ProviderFactory {

  @Override
  public <T> Provider<? extends T> getProvider(Class<T> type) {
    T component = ExoContainerContext.getCurrentContainer().getComponentInstanceOfType(type);
    return component == null ? null : () -> component;
  }
}
