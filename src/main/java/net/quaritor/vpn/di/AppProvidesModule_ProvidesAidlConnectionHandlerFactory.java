/*
 * Yields an AidlConnectionHandler straight from AppProvidesModule.providesAidlConnectionHandler,
 * which takes no inputs, so the factory needs only the module.
 */
package net.quaritor.vpn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.quaritor.vpn.comm.AidlConnectionHandler;

public final class AppProvidesModule_ProvidesAidlConnectionHandlerFactory implements Factory<AidlConnectionHandler> {
  private final AppProvidesModule module;

  public AppProvidesModule_ProvidesAidlConnectionHandlerFactory(AppProvidesModule module) {
    this.module = module;
  }

  @Override
  public AidlConnectionHandler get() {
    // No instance is held here; each get() calls the module method again.
    return providesAidlConnectionHandler(module);
  }

  public static AppProvidesModule_ProvidesAidlConnectionHandlerFactory create(
      AppProvidesModule module) {
    return new AppProvidesModule_ProvidesAidlConnectionHandlerFactory(module);
  }

  public static AidlConnectionHandler providesAidlConnectionHandler(AppProvidesModule instance) {
    // Throws a NullPointerException on a null handler.
    return Preconditions.checkNotNullFromProvides(instance.providesAidlConnectionHandler());
  }
}
