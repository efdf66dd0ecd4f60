/*
 * Builds the application CoroutineScope by handing a resolved DispatcherProvider to
 * AppProvidesModule.providesAppScope, and rejects a null result.
 */
package net.quaritor.vpn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

import net.quaritor.vpn.util.DispatcherProvider;

public final class AppProvidesModule_ProvidesAppScopeFactory implements Factory<CoroutineScope> {
  private final Provider<DispatcherProvider> dispatchersProvider;

  public AppProvidesModule_ProvidesAppScopeFactory(Provider<DispatcherProvider> dispatchersProvider) {
    this.dispatchersProvider = dispatchersProvider;
  }

  @Override
  public CoroutineScope get() {
    // The dependency is resolved on every call, and nothing here keeps the scope between calls.
    return providesAppScope(dispatchersProvider.get());
  }

  public static AppProvidesModule_ProvidesAppScopeFactory create(
      Provider<DispatcherProvider> dispatchersProvider) {
    return new AppProvidesModule_ProvidesAppScopeFactory(dispatchersProvider);
  }

  public static CoroutineScope providesAppScope(DispatcherProvider dispatchersProvider) {
    // A null scope from the module causes checkNotNullFromProvides to throw.
    return Preconditions.checkNotNullFromProvides(AppProvidesModule.INSTANCE.providesAppScope(dispatchersProvider));
  }
}
