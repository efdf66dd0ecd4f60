/*
 * Builds the TunnelManager from seven dependencies: context, config store, dispatchers, service
 * callback flow, notification manager, install status sender and failover manager. Each is held as
 * a Provider and resolved only when get runs. The resolved values go in a fixed order to
 * AppProvidesModule.providesTunnelManager, and a null result is rejected. The static create and
 * providesTunnelManager methods let a caller build the factory, or call the module directly,
 * without using the constructor or get.
 */
package net.quaritor.vpn.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.flow.StateFlow;

import net.quaritor.mobicontrol.sotivpn.ISotiVpnServiceCallback;
import net.quaritor.vpn.AppNotificationManager;
import net.quaritor.vpn.comm.InstallStatusSender;
import net.quaritor.vpn.config.ConfigStore;
import net.quaritor.vpn.model.FailOverManager;
import net.quaritor.vpn.model.TunnelManager;
import net.quaritor.vpn.util.DispatcherProvider;

public final class AppProvidesModule_ProvidesTunnelManagerFactory implements Factory<TunnelManager> {
  private final Provider<Context> contextProvider;

  private final Provider<ConfigStore> configStoreProvider;

  private final Provider<DispatcherProvider> dispatchersProvider;

  /**
   * The callback is handed over as a StateFlow, so the TunnelManager gets the flow itself rather
   * than one callback value taken when it is built.
   */
  private final Provider<StateFlow<ISotiVpnServiceCallback>> callbackProvider;

  private final Provider<AppNotificationManager> appNotificationManagerProvider;

  private final Provider<InstallStatusSender> installStatusSenderProvider;

  private final Provider<FailOverManager> failOverManagerProvider;

  /**
   * The parameter order must match create and the module method, because each argument is assigned
   * positionally to the field of the same type.
   */
  public AppProvidesModule_ProvidesTunnelManagerFactory(Provider<Context> contextProvider,
      Provider<ConfigStore> configStoreProvider, Provider<DispatcherProvider> dispatchersProvider,
      Provider<StateFlow<ISotiVpnServiceCallback>> callbackProvider,
      Provider<AppNotificationManager> appNotificationManagerProvider,
      Provider<InstallStatusSender> installStatusSenderProvider,
      Provider<FailOverManager> failOverManagerProvider) {
    this.contextProvider = contextProvider;
    this.configStoreProvider = configStoreProvider;
    this.dispatchersProvider = dispatchersProvider;
    this.callbackProvider = callbackProvider;
    this.appNotificationManagerProvider = appNotificationManagerProvider;
    this.installStatusSenderProvider = installStatusSenderProvider;
    this.failOverManagerProvider = failOverManagerProvider;
  }

  @Override
  public TunnelManager get() {
    // Java evaluates the arguments left to right, so the providers are resolved in declaration
    // order, and a failing provider stops the rest before the module is called.
    return providesTunnelManager(contextProvider.get(), configStoreProvider.get(), dispatchersProvider.get(), callbackProvider.get(), appNotificationManagerProvider.get(), installStatusSenderProvider.get(), failOverManagerProvider.get());
  }

  public static AppProvidesModule_ProvidesTunnelManagerFactory create(
      Provider<Context> contextProvider, Provider<ConfigStore> configStoreProvider,
      Provider<DispatcherProvider> dispatchersProvider,
      Provider<StateFlow<ISotiVpnServiceCallback>> callbackProvider,
      Provider<AppNotificationManager> appNotificationManagerProvider,
      Provider<InstallStatusSender> installStatusSenderProvider,
      Provider<FailOverManager> failOverManagerProvider) {
    // Passes the providers on unchanged, in the same order the constructor expects.
    return new AppProvidesModule_ProvidesTunnelManagerFactory(contextProvider, configStoreProvider, dispatchersProvider, callbackProvider, appNotificationManagerProvider, installStatusSenderProvider, failOverManagerProvider);
  }

  public static TunnelManager providesTunnelManager(Context context, ConfigStore configStore,
      DispatcherProvider dispatchers, StateFlow<ISotiVpnServiceCallback> callback,
      AppNotificationManager appNotificationManager, InstallStatusSender installStatusSender,
      FailOverManager failOverManager) {
    // All seven arguments are passed positionally and must stay in the module method's parameter
    // order. checkNotNullFromProvides throws if the module returns null.
    return Preconditions.checkNotNullFromProvides(AppProvidesModule.INSTANCE.providesTunnelManager(context, configStore, dispatchers, callback, appNotificationManager, installStatusSender, failOverManager));
  }
}
