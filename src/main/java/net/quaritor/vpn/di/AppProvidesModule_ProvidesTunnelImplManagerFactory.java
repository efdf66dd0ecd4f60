/*
 * Builds a TunnelManagerImpl for Dagger by pulling nine dependencies from their Providers and
 * handing them, with the module, to the module's providesTunnelImplManager method. The static
 * create method and the constructor only store the module and Providers. Each get() call resolves
 * every Provider and then calls the static providesTunnelImplManager, which turns a null result
 * from the module into an exception. Whether instances are reused depends on the Providers passed
 * in, since this class caches nothing.
 */
package net.quaritor.vpn.di;

import android.content.Context;

import com.wireguard.android.backend.GoBackend;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.StateFlow;

import net.quaritor.mobicontrol.sotivpn.ISotiVpnServiceCallback;
import net.quaritor.vpn.AppNotificationManager;
import net.quaritor.vpn.comm.InstallStatusSender;
import net.quaritor.vpn.config.ConfigStore;
import net.quaritor.vpn.model.TunnelManagerImpl;
import net.quaritor.vpn.util.DispatcherProvider;
import net.quaritor.vpn.util.UserKnobs;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppProvidesModule_ProvidesTunnelImplManagerFactory implements Factory<TunnelManagerImpl> {
  // Module whose providesTunnelImplManager method does the actual construction, kept so every
  // get() can call it again.
  private final AppProvidesModule module;

  private final Provider<Context> contextProvider;

  private final Provider<GoBackend> backendProvider;

  private final Provider<ConfigStore> configStoreProvider;

  private final Provider<DispatcherProvider> dispatchersProvider;

  // Supplies the StateFlow holding the service callback, so the manager receives the flow itself
  // rather than one callback value.
  private final Provider<StateFlow<ISotiVpnServiceCallback>> callbackProvider;

  private final Provider<AppNotificationManager> appNotificationManagerProvider;

  private final Provider<InstallStatusSender> installStatusSenderProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<UserKnobs> userKnobsProvider;

  // Stores references only and calls no Provider, so nothing is resolved until get() runs.
  public AppProvidesModule_ProvidesTunnelImplManagerFactory(AppProvidesModule module,
      Provider<Context> contextProvider, Provider<GoBackend> backendProvider,
      Provider<ConfigStore> configStoreProvider, Provider<DispatcherProvider> dispatchersProvider,
      Provider<StateFlow<ISotiVpnServiceCallback>> callbackProvider,
      Provider<AppNotificationManager> appNotificationManagerProvider,
      Provider<InstallStatusSender> installStatusSenderProvider, Provider<CoroutineScope> scopeProvider,
      Provider<UserKnobs> userKnobsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.backendProvider = backendProvider;
    this.configStoreProvider = configStoreProvider;
    this.dispatchersProvider = dispatchersProvider;
    this.callbackProvider = callbackProvider;
    this.appNotificationManagerProvider = appNotificationManagerProvider;
    this.installStatusSenderProvider = installStatusSenderProvider;
    this.scopeProvider = scopeProvider;
    this.userKnobsProvider = userKnobsProvider;
  }

  @Override
  public TunnelManagerImpl get() {
    // Providers are called left to right. If one throws, the later ones and the module are never
    // reached. Each call resolves them again, so unscoped Providers give a fresh dependency graph
    // and a fresh manager every time.
    return providesTunnelImplManager(module, contextProvider.get(), backendProvider.get(), configStoreProvider.get(), dispatchersProvider.get(), callbackProvider.get(), appNotificationManagerProvider.get(), installStatusSenderProvider.get(), scopeProvider.get(), userKnobsProvider.get());
  }

  // Static entry point that does the same as the constructor and likewise resolves no Provider.
  public static AppProvidesModule_ProvidesTunnelImplManagerFactory create(AppProvidesModule module,
      Provider<Context> contextProvider, Provider<GoBackend> backendProvider,
      Provider<ConfigStore> configStoreProvider, Provider<DispatcherProvider> dispatchersProvider,
      Provider<StateFlow<ISotiVpnServiceCallback>> callbackProvider,
      Provider<AppNotificationManager> appNotificationManagerProvider,
      Provider<InstallStatusSender> installStatusSenderProvider, Provider<CoroutineScope> scopeProvider,
      Provider<UserKnobs> userKnobsProvider) {
    return new AppProvidesModule_ProvidesTunnelImplManagerFactory(module, contextProvider, backendProvider, configStoreProvider, dispatchersProvider, callbackProvider, appNotificationManagerProvider, installStatusSenderProvider, scopeProvider, userKnobsProvider);
  }

  // Static so callers holding ready-made dependencies can build the manager without a factory
  // instance.
  public static TunnelManagerImpl providesTunnelImplManager(AppProvidesModule instance,
      Context context, GoBackend backend, ConfigStore configStore, DispatcherProvider dispatchers,
      StateFlow<ISotiVpnServiceCallback> callback, AppNotificationManager appNotificationManager,
      InstallStatusSender installStatusSender, CoroutineScope scope, UserKnobs userKnobs) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so get()
    // never returns null.
    return Preconditions.checkNotNullFromProvides(instance.providesTunnelImplManager(context, backend, configStore, dispatchers, callback, appNotificationManager, installStatusSender, scope, userKnobs));
  }
}
