/*
 * Supplies a CommConnectionHandler from AppProvidesModule.providesCommConnectionHandler. That
 * method has no parameters, so only the module is kept.
 */
package net.quaritor.vpn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.quaritor.vpn.comm.CommConnectionHandler;

public final class AppProvidesModule_ProvidesCommConnectionHandlerFactory implements Factory<CommConnectionHandler> {
  private final AppProvidesModule module;

  public AppProvidesModule_ProvidesCommConnectionHandlerFactory(AppProvidesModule module) {
    this.module = module;
  }

  @Override
  public CommConnectionHandler get() {
    // Every get() reaches the module method again; nothing is stored between calls.
    return providesCommConnectionHandler(module);
  }

  public static AppProvidesModule_ProvidesCommConnectionHandlerFactory create(
      AppProvidesModule module) {
    return new AppProvidesModule_ProvidesCommConnectionHandlerFactory(module);
  }

  public static CommConnectionHandler providesCommConnectionHandler(AppProvidesModule instance) {
    // A null handler leads to a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.providesCommConnectionHandler());
  }
}
