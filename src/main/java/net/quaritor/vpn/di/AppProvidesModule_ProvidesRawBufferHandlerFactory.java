/*
 * Supplies a RawBufferHandler to Dagger by calling the module's providesRawBufferHandler each time
 * get() runs, with no instance kept between calls. The static create and providesRawBufferHandler
 * let callers build the factory or get a handler without holding a factory.
 */
package net.quaritor.vpn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.quaritor.comm.RawBufferHandler;

public final class AppProvidesModule_ProvidesRawBufferHandlerFactory implements Factory<RawBufferHandler> {
  private final AppProvidesModule module;

  public AppProvidesModule_ProvidesRawBufferHandlerFactory(AppProvidesModule module) {
    this.module = module;
  }

  @Override
  public RawBufferHandler get() {
    return providesRawBufferHandler(module);
  }

  public static AppProvidesModule_ProvidesRawBufferHandlerFactory create(AppProvidesModule module) {
    return new AppProvidesModule_ProvidesRawBufferHandlerFactory(module);
  }

  /**
   * checkNotNullFromProvides throws NullPointerException if the module method returns null.
   */
  public static RawBufferHandler providesRawBufferHandler(AppProvidesModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providesRawBufferHandler());
  }
}
