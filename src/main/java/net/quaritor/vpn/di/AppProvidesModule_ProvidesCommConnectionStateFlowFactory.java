/*
 * Supplies the Flow of CommConnectionState values from
 * AppProvidesModule.providesCommConnectionStateFlow. That method needs no inputs, so the factory
 * keeps only the module.
 */
package net.quaritor.vpn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.flow.Flow;

import net.quaritor.vpn.comm.CommConnectionState;

public final class AppProvidesModule_ProvidesCommConnectionStateFlowFactory implements Factory<Flow<CommConnectionState>> {
  private final AppProvidesModule module;

  public AppProvidesModule_ProvidesCommConnectionStateFlowFactory(AppProvidesModule module) {
    this.module = module;
  }

  @Override
  public Flow<CommConnectionState> get() {
    // The module method runs on each get(); this class holds no flow of its own.
    return providesCommConnectionStateFlow(module);
  }

  public static AppProvidesModule_ProvidesCommConnectionStateFlowFactory create(
      AppProvidesModule module) {
    return new AppProvidesModule_ProvidesCommConnectionStateFlowFactory(module);
  }

  public static Flow<CommConnectionState> providesCommConnectionStateFlow(AppProvidesModule instance) {
    // Throws a NullPointerException if the flow is null.
    return Preconditions.checkNotNullFromProvides(instance.providesCommConnectionStateFlow());
  }
}
