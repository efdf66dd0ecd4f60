/*
 * Exposes the Flow of VpnMsgHolder values that AppProvidesModule.provideVpnMsgFlow derives from a
 * MuxMessageHandler. get() resolves the handler from its provider, and the static method
 * null-checks the flow.
 */
package net.quaritor.vpn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.flow.Flow;

import net.quaritor.vpn.model.MuxMessageHandler;
import net.quaritor.vpn.model.VpnMsgHolder;

public final class AppProvidesModule_ProvideVpnMsgFlowFactory implements Factory<Flow<VpnMsgHolder>> {
  private final AppProvidesModule module;

  private final Provider<MuxMessageHandler> handlerProvider;

  public AppProvidesModule_ProvideVpnMsgFlowFactory(AppProvidesModule module,
      Provider<MuxMessageHandler> handlerProvider) {
    this.module = module;
    this.handlerProvider = handlerProvider;
  }

  @Override
  public Flow<VpnMsgHolder> get() {
    // The handler is fetched afresh on each call, so every get() goes back to the module for a
    // flow.
    return provideVpnMsgFlow(module, handlerProvider.get());
  }

  public static AppProvidesModule_ProvideVpnMsgFlowFactory create(AppProvidesModule module,
      Provider<MuxMessageHandler> handlerProvider) {
    return new AppProvidesModule_ProvideVpnMsgFlowFactory(module, handlerProvider);
  }

  public static Flow<VpnMsgHolder> provideVpnMsgFlow(AppProvidesModule instance,
      MuxMessageHandler handler) {
    // A null flow is turned into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideVpnMsgFlow(handler));
  }
}
