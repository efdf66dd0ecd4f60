/*
 * Hands out the CoroutineScope that AppProvidesModule.providesApplicationScope builds from a
 * DispatcherProvider, which is resolved from its provider when get() runs.
 */
package net.quaritor.vpn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

import net.quaritor.vpn.util.DispatcherProvider;

public final class AppProvidesModule_ProvidesApplicationScopeFactory implements Factory<CoroutineScope> {
  private final AppProvidesModule module;

  private final Provider<DispatcherProvider> dispatchersProvider;

  public AppProvidesModule_ProvidesApplicationScopeFactory(AppProvidesModule module,
      Provider<DispatcherProvider> dispatchersProvider) {
    this.module = module;
    this.dispatchersProvider = dispatchersProvider;
  }

  @Override
  public CoroutineScope get() {
    // Each call asks for the dispatchers again and calls the module method again, so this class on
    // its own keeps no single scope.
    return providesApplicationScope(module, dispatchersProvider.get());
  }

  public static AppProvidesModule_ProvidesApplicationScopeFactory create(AppProvidesModule module,
      Provider<DispatcherProvider> dispatchersProvider) {
    return new AppProvidesModule_ProvidesApplicationScopeFactory(module, dispatchersProvider);
  }

  public static CoroutineScope providesApplicationScope(AppProvidesModule instance,
      DispatcherProvider dispatchers) {
    // A null scope throws a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.providesApplicationScope(dispatchers));
  }
}
