/*
 * Supplies the SotiVpnServiceCallbackProxy binding. get() delegates to the static
 * providesSotiVpnServiceCallbackProxy, which calls the module method and rejects a null result.
 * The factory holds only the module, so every get() yields whatever that module method returns on
 * that call.
 */
package net.quaritor.vpn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import net.quaritor.vpn.model.SotiVpnServiceCallbackProxy;

public final class AppProvidesModule_ProvidesSotiVpnServiceCallbackProxyFactory
    implements Factory<SotiVpnServiceCallbackProxy> {
  private final AppProvidesModule module;

  public AppProvidesModule_ProvidesSotiVpnServiceCallbackProxyFactory(AppProvidesModule module) {
    this.module = module;
  }

  @Override
  public SotiVpnServiceCallbackProxy get() {
    return providesSotiVpnServiceCallbackProxy(module);
  }

  public static AppProvidesModule_ProvidesSotiVpnServiceCallbackProxyFactory create(
      AppProvidesModule module) {
    return new AppProvidesModule_ProvidesSotiVpnServiceCallbackProxyFactory(module);
  }

  /**
   * A null proxy from the module raises NullPointerException here.
   */
  public static SotiVpnServiceCallbackProxy providesSotiVpnServiceCallbackProxy(
      AppProvidesModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providesSotiVpnServiceCallbackProxy());
  }
}
