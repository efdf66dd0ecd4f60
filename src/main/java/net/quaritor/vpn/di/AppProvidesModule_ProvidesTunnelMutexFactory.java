/*
 * Supplies the kotlinx coroutines Mutex binding by calling the module's providesTunnelMutex on
 * every get(). The factory keeps no Mutex itself, so whether callers share one lock depends on
 * what the module method returns.
 */
package net.quaritor.vpn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.sync.Mutex;

public final class AppProvidesModule_ProvidesTunnelMutexFactory implements Factory<Mutex> {
  private final AppProvidesModule module;

  public AppProvidesModule_ProvidesTunnelMutexFactory(AppProvidesModule module) {
    this.module = module;
  }

  @Override
  public Mutex get() {
    return providesTunnelMutex(module);
  }

  public static AppProvidesModule_ProvidesTunnelMutexFactory create(AppProvidesModule module) {
    return new AppProvidesModule_ProvidesTunnelMutexFactory(module);
  }

  public static Mutex providesTunnelMutex(AppProvidesModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providesTunnelMutex());
  }
}
