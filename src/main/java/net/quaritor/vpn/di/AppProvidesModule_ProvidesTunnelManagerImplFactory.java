/*
 * Builds a TunnelManagerImpl by pulling twelve dependencies from their providers and handing them
 * to the module's providesTunnelManagerImpl. The constructor and create only store the providers,
 * so nothing is resolved until get() runs. Each get() then calls every provider's get() once, left
 * to right in the order of the static method's parameters, and passes the results straight
 * through. get() and callers that already hold all twelve dependencies both go through the static
 * providesTunnelManagerImpl, so they share one null check on the module's result.
 */
package net.quaritor.vpn.di;

import android.content.Context;

import com.wireguard.android.backend.GoBackend;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.sync.Mutex;

import net.quaritor.mobicontrol.sotivpn.ISotiVpnServiceCallback;
import net.quaritor.vpn.AppNotificationManager;
import net.quaritor.vpn.comm.CommMessageSenderQueue;
import net.quaritor.vpn.comm.InstallStatusSender;
import net.quaritor.vpn.config.ConfigStore;
import net.quaritor.vpn.model.SotiVpnServiceCallbackProxy;
import net.quaritor.vpn.model.TunnelManagerImpl;
import net.quaritor.vpn.network.NetworkManager;
import net.quaritor.vpn.util.DispatcherProvider;
import net.quaritor.vpn.util.UserKnobs;

public final class AppProvidesModule_ProvidesTunnelManagerImplFactory
    implements Factory<TunnelManagerImpl> {
  /**
   * Its providesTunnelManagerImpl does the actual construction and is invoked again on every
   * get().
   */
  private final AppProvidesModule module;

  private final Provider<Context> contextProvider;

  private final Provider<GoBackend> backendProvider;

  private final Provider<ConfigStore> configStoreProvider;

  private final Provider<DispatcherProvider> dispatchersProvider;

  /**
   * This provider yields a StateFlow that carries the ISotiVpnServiceCallback, not the callback
   * itself, and the flow object is passed on unchanged.
   */
  private final Provider<StateFlow<ISotiVpnServiceCallback>> callbackProvider;

  private final Provider<AppNotificationManager> appNotificationManagerProvider;

  private final Provider<InstallStatusSender> installStatusSenderProvider;

  private final Provider<Mutex> mutexProvider;

  private final Provider<UserKnobs> userKnobsProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  private final Provider<CommMessageSenderQueue> commMessageSenderQueueProvider;

  private final Provider<SotiVpnServiceCallbackProxy> callbackProxyProvider;

  /**
   * Only stores the module and the twelve providers and calls none of them, so no dependency is
   * created when the factory is built.
   */
  public AppProvidesModule_ProvidesTunnelManagerImplFactory(
      AppProvidesModule module, Provider<Context> contextProvider,
      Provider<GoBackend> backendProvider, Provider<ConfigStore> configStoreProvider,
      Provider<DispatcherProvider> dispatchersProvider,
      Provider<StateFlow<ISotiVpnServiceCallback>> callbackProvider,
      Provider<AppNotificationManager> appNotificationManagerProvider,
      Provider<InstallStatusSender> installStatusSenderProvider, Provider<Mutex> mutexProvider,
      Provider<UserKnobs> userKnobsProvider, Provider<NetworkManager> networkManagerProvider,
      Provider<CommMessageSenderQueue> commMessageSenderQueueProvider,
      Provider<SotiVpnServiceCallbackProxy> callbackProxyProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.backendProvider = backendProvider;
    this.configStoreProvider = configStoreProvider;
    this.dispatchersProvider = dispatchersProvider;
    this.callbackProvider = callbackProvider;
    this.appNotificationManagerProvider = appNotificationManagerProvider;
    this.installStatusSenderProvider = installStatusSenderProvider;
    this.mutexProvider = mutexProvider;
    this.userKnobsProvider = userKnobsProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.commMessageSenderQueueProvider = commMessageSenderQueueProvider;
    this.callbackProxyProvider = callbackProxyProvider;
  }

  /**
   * Resolves every dependency afresh on each call. Neither the inputs nor the resulting
   * TunnelManagerImpl are cached here, so two calls mean two module invocations.
   */
  @Override
  public TunnelManagerImpl get() {
    // Java evaluates arguments left to right, so the Context is resolved before the GoBackend and
    // so on, with the callback proxy resolved last. The order must match the static method's
    // parameter list.
    return providesTunnelManagerImpl(module, contextProvider.get(), backendProvider.get(), configStoreProvider.get(), dispatchersProvider.get(), callbackProvider.get(), appNotificationManagerProvider.get(), installStatusSenderProvider.get(), mutexProvider.get(), userKnobsProvider.get(), networkManagerProvider.get(), commMessageSenderQueueProvider.get(), callbackProxyProvider.get());
  }

  /**
   * Does the same as the constructor and, like it, resolves nothing.
   */
  public static AppProvidesModule_ProvidesTunnelManagerImplFactory create(
      AppProvidesModule module, Provider<Context> contextProvider,
      Provider<GoBackend> backendProvider, Provider<ConfigStore> configStoreProvider,
      Provider<DispatcherProvider> dispatchersProvider,
      Provider<StateFlow<ISotiVpnServiceCallback>> callbackProvider,
      Provider<AppNotificationManager> appNotificationManagerProvider,
      Provider<InstallStatusSender> installStatusSenderProvider, Provider<Mutex> mutexProvider,
      Provider<UserKnobs> userKnobsProvider, Provider<NetworkManager> networkManagerProvider,
      Provider<CommMessageSenderQueue> commMessageSenderQueueProvider,
      Provider<SotiVpnServiceCallbackProxy> callbackProxyProvider) {
    return new AppProvidesModule_ProvidesTunnelManagerImplFactory(module, contextProvider, backendProvider, configStoreProvider, dispatchersProvider, callbackProvider, appNotificationManagerProvider, installStatusSenderProvider, mutexProvider, userKnobsProvider, networkManagerProvider, commMessageSenderQueueProvider, callbackProxyProvider);
  }

  /**
   * Usable without a factory instance when the dependencies are already at hand. Throws
   * NullPointerException if the module returns null.
   */
  public static TunnelManagerImpl providesTunnelManagerImpl(AppProvidesModule instance,
      Context context, GoBackend backend, ConfigStore configStore,
      DispatcherProvider dispatchers, StateFlow<ISotiVpnServiceCallback> callback,
      AppNotificationManager appNotificationManager, InstallStatusSender installStatusSender,
      Mutex mutex, UserKnobs userKnobs, NetworkManager networkManager,
      CommMessageSenderQueue commMessageSenderQueue,
      SotiVpnServiceCallbackProxy callbackProxy) {
    return Preconditions.checkNotNullFromProvides(instance.providesTunnelManagerImpl(context, backend, configStore, dispatchers, callback, appNotificationManager, installStatusSender, mutex, userKnobs, networkManager, commMessageSenderQueue, callbackProxy));
  }
}
