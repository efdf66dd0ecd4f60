/*
 * Supplies a CoroutineScope to Dagger by calling AppProvidesModule.providesTunnelScope with a
 * DispatcherProvider taken from the injected provider; get() repeats that call every time it is
 * invoked.
 */
package net.quaritor.vpn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

import net.quaritor.vpn.util.DispatcherProvider;

public final class AppProvidesModule_ProvidesTunnelScopeFactory implements Factory<CoroutineScope> {
  private final AppProvidesModule module;

  private final Provider<DispatcherProvider> dispatchersProvider;

  public AppProvidesModule_ProvidesTunnelScopeFactory(AppProvidesModule module,
      Provider<DispatcherProvider> dispatchersProvider) {
    this.module = module;
    this.dispatchersProvider = dispatchersProvider;
  }

  @Override
  public CoroutineScope get() {
    // The dispatcher provider is resolved here, at each call, not when the factory is built.
    return providesTunnelScope(module, dispatchersProvider.get());
  }

  public static AppProvidesModule_ProvidesTunnelScopeFactory create(AppProvidesModule module,
      Provider<DispatcherProvider> dispatchersProvider) {
    return new AppProvidesModule_ProvidesTunnelScopeFactory(module, dispatchersProvider);
  }

  public static CoroutineScope providesTunnelScope(AppProvidesModule instance,
      DispatcherProvider dispatchers) {
    // Dagger's checkNotNullFromProvides throws if the module returns null, so callers never
    // receive a null scope.
    return Preconditions.checkNotNullFromProvides(instance.providesTunnelScope(dispatchers));
  }
}
