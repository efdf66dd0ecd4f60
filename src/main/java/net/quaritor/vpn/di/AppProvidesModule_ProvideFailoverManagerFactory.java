/*
 * Supplies a FailOverManager by resolving a DispatcherProvider and passing it to
 * AppProvidesModule.provideFailoverManager, with a null result rejected.
 */
package net.quaritor.vpn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.quaritor.vpn.model.FailOverManager;
import net.quaritor.vpn.util.DispatcherProvider;

public final class AppProvidesModule_ProvideFailoverManagerFactory implements Factory<FailOverManager> {
  private final Provider<DispatcherProvider> dispatcherProvider;

  public AppProvidesModule_ProvideFailoverManagerFactory(
      Provider<DispatcherProvider> dispatcherProvider) {
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public FailOverManager get() {
    // The dispatcher is resolved on each call and nothing is cached here, so each get asks the
    // module again.
    return provideFailoverManager(dispatcherProvider.get());
  }

  public static AppProvidesModule_ProvideFailoverManagerFactory create(
      Provider<DispatcherProvider> dispatcherProvider) {
    return new AppProvidesModule_ProvideFailoverManagerFactory(dispatcherProvider);
  }

  public static FailOverManager provideFailoverManager(DispatcherProvider dispatcherProvider) {
    // checkNotNullFromProvides throws if the module method returns null.
    return Preconditions.checkNotNullFromProvides(AppProvidesModule.INSTANCE.provideFailoverManager(dispatcherProvider));
  }
}
