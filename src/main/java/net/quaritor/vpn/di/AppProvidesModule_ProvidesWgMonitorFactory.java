/*
 * Supplies a WgMonitor that depends on an slf4j Logger. get() first resolves the Logger from its
 * provider, then passes it to the module's providesWgMonitor and rejects a null result.
 */
package net.quaritor.vpn.di;

import com.wireguard.android.backend.WgMonitor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.slf4j.Logger;

public final class AppProvidesModule_ProvidesWgMonitorFactory implements Factory<WgMonitor> {
  private final AppProvidesModule module;

  /**
   * Queried once per get(), so the monitor receives whatever Logger this provider returns at that
   * moment.
   */
  private final Provider<Logger> loggerProvider;

  public AppProvidesModule_ProvidesWgMonitorFactory(AppProvidesModule module,
      Provider<Logger> loggerProvider) {
    this.module = module;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public WgMonitor get() {
    return providesWgMonitor(module, loggerProvider.get());
  }

  public static AppProvidesModule_ProvidesWgMonitorFactory create(AppProvidesModule module,
      Provider<Logger> loggerProvider) {
    return new AppProvidesModule_ProvidesWgMonitorFactory(module, loggerProvider);
  }

  /**
   * Takes a ready Logger so callers can build a monitor without a factory instance. Throws
   * NullPointerException on a null result.
   */
  public static WgMonitor providesWgMonitor(AppProvidesModule instance, Logger logger) {
    return Preconditions.checkNotNullFromProvides(instance.providesWgMonitor(logger));
  }
}
