/*
 * Supplies a NetworkManager on demand by pulling a Context, an SsidPermissionsChecker and a
 * DispatcherProvider from their providers and handing them to
 * AppProvidesModule.provideNetworkManager. The work is split in two: get() resolves the
 * dependencies, and the static provideNetworkManager makes the module call and checks it for null.
 * Code that already holds the three values can call the static method directly and get the same
 * null check.
 */
package net.quaritor.vpn.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.quaritor.vpn.network.NetworkManager;
import net.quaritor.vpn.network.SsidPermissionsChecker;
import net.quaritor.vpn.util.DispatcherProvider;

public final class AppProvidesModule_ProvideNetworkManagerFactory implements Factory<NetworkManager> {
  private final AppProvidesModule module;

  private final Provider<Context> contextProvider;

  private final Provider<SsidPermissionsChecker> ssidPermissionsCheckerProvider;

  private final Provider<DispatcherProvider> dispatchersProvider;

  public AppProvidesModule_ProvideNetworkManagerFactory(AppProvidesModule module,
      Provider<Context> contextProvider,
      Provider<SsidPermissionsChecker> ssidPermissionsCheckerProvider,
      Provider<DispatcherProvider> dispatchersProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.ssidPermissionsCheckerProvider = ssidPermissionsCheckerProvider;
    this.dispatchersProvider = dispatchersProvider;
  }

  @Override
  public NetworkManager get() {
    // Nothing is cached here. Every get() asks each provider again, in argument order from left to
    // right, and calls the module method once more.
    return provideNetworkManager(module, contextProvider.get(), ssidPermissionsCheckerProvider.get(), dispatchersProvider.get());
  }

  public static AppProvidesModule_ProvideNetworkManagerFactory create(AppProvidesModule module,
      Provider<Context> contextProvider,
      Provider<SsidPermissionsChecker> ssidPermissionsCheckerProvider,
      Provider<DispatcherProvider> dispatchersProvider) {
    return new AppProvidesModule_ProvideNetworkManagerFactory(module, contextProvider, ssidPermissionsCheckerProvider, dispatchersProvider);
  }

  public static NetworkManager provideNetworkManager(AppProvidesModule instance, Context context,
      SsidPermissionsChecker ssidPermissionsChecker, DispatcherProvider dispatchers) {
    // A null from the module method throws a NullPointerException here instead of being returned
    // to the caller.
    return Preconditions.checkNotNullFromProvides(instance.provideNetworkManager(context, ssidPermissionsChecker, dispatchers));
  }
}
