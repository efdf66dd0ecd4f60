/*
 * Supplies the slf4j Logger binding through the module's providesWgLogger, which is called again
 * on each get().
 */
package net.quaritor.vpn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import org.slf4j.Logger;

public final class AppProvidesModule_ProvidesWgLoggerFactory implements Factory<Logger> {
  private final AppProvidesModule module;

  public AppProvidesModule_ProvidesWgLoggerFactory(AppProvidesModule module) {
    this.module = module;
  }

  @Override
  public Logger get() {
    return providesWgLogger(module);
  }

  public static AppProvidesModule_ProvidesWgLoggerFactory create(AppProvidesModule module) {
    return new AppProvidesModule_ProvidesWgLoggerFactory(module);
  }

  /**
   * A null Logger from the module raises NullPointerException here instead of being injected.
   */
  public static Logger providesWgLogger(AppProvidesModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providesWgLogger());
  }
}
