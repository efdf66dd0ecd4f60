/*
 * Builds the ConfigStore from a Context and a DispatcherProvider by way of
 * AppProvidesModule.providesConfigStore. get() resolves both providers. The static method forwards
 * the values to the module and checks the result for null.
 */
package net.quaritor.vpn.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.quaritor.vpn.config.ConfigStore;
import net.quaritor.vpn.util.DispatcherProvider;

public final class AppProvidesModule_ProvidesConfigStoreFactory implements Factory<ConfigStore> {
  private final AppProvidesModule module;

  private final Provider<Context> contextProvider;

  private final Provider<DispatcherProvider> dispatchersProvider;

  public AppProvidesModule_ProvidesConfigStoreFactory(AppProvidesModule module,
      Provider<Context> contextProvider, Provider<DispatcherProvider> dispatchersProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.dispatchersProvider = dispatchersProvider;
  }

  @Override
  public ConfigStore get() {
    // The Context is fetched before the dispatchers, left to right. Both are fetched again on
    // every call, since nothing is cached.
    return providesConfigStore(module, contextProvider.get(), dispatchersProvider.get());
  }

  public static AppProvidesModule_ProvidesConfigStoreFactory create(AppProvidesModule module,
      Provider<Context> contextProvider, Provider<DispatcherProvider> dispatchersProvider) {
    return new AppProvidesModule_ProvidesConfigStoreFactory(module, contextProvider, dispatchersProvider);
  }

  public static ConfigStore providesConfigStore(AppProvidesModule instance, Context context,
      DispatcherProvider dispatchers) {
    // A null store throws a NullPointerException instead of being returned.
    return Preconditions.checkNotNullFromProvides(instance.providesConfigStore(context, dispatchers));
  }
}
