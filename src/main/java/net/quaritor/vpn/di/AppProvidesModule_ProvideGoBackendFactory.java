/*
 * Supplies a GoBackend by taking a Context, a WgBridge and a WgMonitor from their providers and
 * passing them to the module's provideGoBackend. get resolves the providers and delegates to the
 * static method, which rejects a null result. The factory keeps no instance of its own, so whether
 * one GoBackend is shared depends on how the module or its callers scope it.
 */
package net.quaritor.vpn.di;

import android.content.Context;

import com.wireguard.android.backend.GoBackend;
import com.wireguard.android.backend.WgBridge;
import com.wireguard.android.backend.WgMonitor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppProvidesModule_ProvideGoBackendFactory implements Factory<GoBackend> {
  private final AppProvidesModule module;

  private final Provider<Context> contextProvider;

  // Supplies the WgBridge given to the module as its second argument.
  private final Provider<WgBridge> wgBridgeProvider;

  private final Provider<WgMonitor> wgMonitorProvider;

  public AppProvidesModule_ProvideGoBackendFactory(AppProvidesModule module,
      Provider<Context> contextProvider, Provider<WgBridge> wgBridgeProvider,
      Provider<WgMonitor> wgMonitorProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.wgBridgeProvider = wgBridgeProvider;
    this.wgMonitorProvider = wgMonitorProvider;
  }

  @Override
  public GoBackend get() {
    // All three providers are resolved on each call, in the order the module expects them.
    return provideGoBackend(module, contextProvider.get(), wgBridgeProvider.get(), wgMonitorProvider.get());
  }

  public static AppProvidesModule_ProvideGoBackendFactory create(AppProvidesModule module,
      Provider<Context> contextProvider, Provider<WgBridge> wgBridgeProvider,
      Provider<WgMonitor> wgMonitorProvider) {
    // Does the same as the constructor, and serves as a static entry point for building the
    // factory.
    return new AppProvidesModule_ProvideGoBackendFactory(module, contextProvider, wgBridgeProvider, wgMonitorProvider);
  }

  public static GoBackend provideGoBackend(AppProvidesModule instance, Context context,
      WgBridge wgBridge, WgMonitor wgMonitor) {
    // checkNotNullFromProvides turns a null from the module into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideGoBackend(context, wgBridge, wgMonitor));
  }
}
