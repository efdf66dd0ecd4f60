/*
 * Assembles the VpnMessageHandler from six dependencies: a flow of VpnMsgHolder messages, the
 * tunnel manager, dispatchers, the comm message sender, a Mutex and the install status sender.
 * Each is held as a provider and resolved only inside get(). get() then passes them, in that fixed
 * order, to the static provideVpnMessageHandler, which forwards them to the module and refuses a
 * null result. The constructor, create and both provide methods repeat the same parameter list.
 * Adding or reordering a dependency therefore means changing all four together so the positions
 * keep matching.
 */
package net.quaritor.vpn.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.sync.Mutex;

import net.quaritor.comm.CommMessageSenderAndroid;
import net.quaritor.vpn.comm.InstallStatusSender;
import net.quaritor.vpn.model.TunnelManagerImpl;
import net.quaritor.vpn.model.VpnMessageHandler;
import net.quaritor.vpn.model.VpnMsgHolder;
import net.quaritor.vpn.util.DispatcherProvider;

public final class AppProvidesModule_ProvideVpnMessageHandlerFactory implements Factory<VpnMessageHandler> {
  private final AppProvidesModule module;

  private final Provider<Flow<VpnMsgHolder>> vpnMsgFlowProvider;

  private final Provider<TunnelManagerImpl> tunnelManagerProvider;

  private final Provider<DispatcherProvider> dispatchersProvider;

  private final Provider<CommMessageSenderAndroid> commMessageSenderProvider;

  /**
   * The Mutex comes from its own provider, so whether this handler shares a lock with other
   * objects depends on what that provider returns.
   */
  private final Provider<Mutex> mutexProvider;

  private final Provider<InstallStatusSender> installStatusSenderProvider;

  public AppProvidesModule_ProvideVpnMessageHandlerFactory(AppProvidesModule module,
      Provider<Flow<VpnMsgHolder>> vpnMsgFlowProvider,
      Provider<TunnelManagerImpl> tunnelManagerProvider,
      Provider<DispatcherProvider> dispatchersProvider,
      Provider<CommMessageSenderAndroid> commMessageSenderProvider, Provider<Mutex> mutexProvider,
      Provider<InstallStatusSender> installStatusSenderProvider) {
    this.module = module;
    this.vpnMsgFlowProvider = vpnMsgFlowProvider;
    this.tunnelManagerProvider = tunnelManagerProvider;
    this.dispatchersProvider = dispatchersProvider;
    this.commMessageSenderProvider = commMessageSenderProvider;
    this.mutexProvider = mutexProvider;
    this.installStatusSenderProvider = installStatusSenderProvider;
  }

  @Override
  public VpnMessageHandler get() {
    // All six providers are asked on every call, left to right, and nothing is stored, so two
    // calls can yield two handlers.
    return provideVpnMessageHandler(module, vpnMsgFlowProvider.get(), tunnelManagerProvider.get(), dispatchersProvider.get(), commMessageSenderProvider.get(), mutexProvider.get(), installStatusSenderProvider.get());
  }

  public static AppProvidesModule_ProvideVpnMessageHandlerFactory create(AppProvidesModule module,
      Provider<Flow<VpnMsgHolder>> vpnMsgFlowProvider,
      Provider<TunnelManagerImpl> tunnelManagerProvider,
      Provider<DispatcherProvider> dispatchersProvider,
      Provider<CommMessageSenderAndroid> commMessageSenderProvider, Provider<Mutex> mutexProvider,
      Provider<InstallStatusSender> installStatusSenderProvider) {
    return new AppProvidesModule_ProvideVpnMessageHandlerFactory(module, vpnMsgFlowProvider, tunnelManagerProvider, dispatchersProvider, commMessageSenderProvider, mutexProvider, installStatusSenderProvider);
  }

  public static VpnMessageHandler provideVpnMessageHandler(AppProvidesModule instance,
      Flow<VpnMsgHolder> vpnMsgFlow, TunnelManagerImpl tunnelManager,
      DispatcherProvider dispatchers, CommMessageSenderAndroid commMessageSender, Mutex mutex,
      InstallStatusSender installStatusSender) {
    // A null from the module throws a NullPointerException instead of being handed back.
    return Preconditions.checkNotNullFromProvides(instance.provideVpnMessageHandler(vpnMsgFlow, tunnelManager, dispatchers, commMessageSender, mutex, installStatusSender));
  }
}
