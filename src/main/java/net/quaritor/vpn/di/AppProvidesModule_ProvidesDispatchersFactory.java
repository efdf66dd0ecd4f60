/*
 * Supplies the DispatcherProvider from AppProvidesModule.providesDispatchers, which takes no
 * arguments, so the module is the only field.
 */
package net.quaritor.vpn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.quaritor.vpn.util.DispatcherProvider;

public final class AppProvidesModule_ProvidesDispatchersFactory implements Factory<DispatcherProvider> {
  private final AppProvidesModule module;

  public AppProvidesModule_ProvidesDispatchersFactory(AppProvidesModule module) {
    this.module = module;
  }

  @Override
  public DispatcherProvider get() {
    // The module method is called on every get(); nothing is cached here.
    return providesDispatchers(module);
  }

  public static AppProvidesModule_ProvidesDispatchersFactory create(AppProvidesModule module) {
    return new AppProvidesModule_ProvidesDispatchersFactory(module);
  }

  public static DispatcherProvider providesDispatchers(AppProvidesModule instance) {
    // Throws a NullPointerException on a null result.
    return Preconditions.checkNotNullFromProvides(instance.providesDispatchers());
  }
}
