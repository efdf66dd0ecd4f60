/*
 * Builds FailOverManagerImpl objects for Dagger: get fetches a DispatcherProvider from the stored
 * Provider and hands it to newInstance, which calls the constructor.
 */
package net.quaritor.vpn.model;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.quaritor.vpn.util.DispatcherProvider;

public final class FailOverManagerImpl_Factory implements Factory<FailOverManagerImpl> {
  private final Provider<DispatcherProvider> dispatcherProvider;

  public FailOverManagerImpl_Factory(Provider<DispatcherProvider> dispatcherProvider) {
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public FailOverManagerImpl get() {
    // Each call builds a new instance, since no result is cached here.
    return newInstance(dispatcherProvider.get());
  }

  public static FailOverManagerImpl_Factory create(Provider<DispatcherProvider> dispatcherProvider) {
    return new FailOverManagerImpl_Factory(dispatcherProvider);
  }

  /**
   * Lets callers that already hold a DispatcherProvider skip the Provider lookup.
   */
  public static FailOverManagerImpl newInstance(DispatcherProvider dispatcherProvider) {
    return new FailOverManagerImpl(dispatcherProvider);
  }
}
