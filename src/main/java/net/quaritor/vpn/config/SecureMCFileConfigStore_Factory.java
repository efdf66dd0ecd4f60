/*
 * Builds SecureMCFileConfigStore instances for Dagger: get() pulls a Context and a
 * DispatcherProvider from its two Providers and passes them to newInstance, which calls the
 * store's constructor.
 */
package net.quaritor.vpn.config;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import net.quaritor.vpn.util.DispatcherProvider;

@SuppressWarnings({
    "rawtypes",
    "unchecked"
})
public final class SecureMCFileConfigStore_Factory implements Factory<SecureMCFileConfigStore> {
  private final Provider<Context> contextProvider;

  private final Provider<DispatcherProvider> dispatchersProvider;

  public SecureMCFileConfigStore_Factory(Provider<Context> contextProvider,
      Provider<DispatcherProvider> dispatchersProvider) {
    this.contextProvider = contextProvider;
    this.dispatchersProvider = dispatchersProvider;
  }

  @Override
  public SecureMCFileConfigStore get() {
    // Each get() call constructs a new store; this factory keeps no cached instance.
    return newInstance(contextProvider.get(), dispatchersProvider.get());
  }

  public static SecureMCFileConfigStore_Factory create(Provider<Context> contextProvider,
      Provider<DispatcherProvider> dispatchersProvider) {
    return new SecureMCFileConfigStore_Factory(contextProvider, dispatchersProvider);
  }

  // Usable without Providers when both arguments are already at hand; the argument order matches
  // the store's constructor.
  public static SecureMCFileConfigStore newInstance(Context context,
      DispatcherProvider dispatchers) {
    return new SecureMCFileConfigStore(context, dispatchers);
  }
}
