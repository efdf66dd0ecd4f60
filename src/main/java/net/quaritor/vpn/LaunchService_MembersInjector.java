/*
 * Fills six dependency fields of a LaunchService that already exists, as a Dagger MembersInjector.
 * The constructor, or create, keeps one Provider per dependency. injectMembers asks each Provider
 * for a value and passes it to the matching static inject method, which writes it straight into
 * the service's field. Each static inject method can also be called on its own to set a single
 * field.
 */
package net.quaritor.vpn;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.quaritor.vpn.comm.AidlConnectionHandler;
import net.quaritor.vpn.model.TunnelManager;
import net.quaritor.vpn.network.NetworkManager;
import net.quaritor.vpn.util.DispatcherProvider;

@SuppressWarnings({
    "rawtypes",
    "unchecked"
})
public final class LaunchService_MembersInjector implements MembersInjector<LaunchService> {
  // Providers are kept rather than values, so each injectMembers call fetches its values anew;
  // whether a call yields a new object or a shared one depends on how each binding is scoped.
  private final Provider<Context> contextProvider;

  private final Provider<CommConnector> commConnectorProvider;

  private final Provider<TunnelManager> tunnelManagerProvider;

  private final Provider<AidlConnectionHandler> aidlConnectionHandlerProvider;

  private final Provider<DispatcherProvider> dispatchersProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  public LaunchService_MembersInjector(
      Provider<Context> contextProvider, Provider<CommConnector> commConnectorProvider,
      Provider<TunnelManager> tunnelManagerProvider,
      Provider<AidlConnectionHandler> aidlConnectionHandlerProvider,
      Provider<DispatcherProvider> dispatchersProvider,
      Provider<NetworkManager> networkManagerProvider) {
    this.contextProvider = contextProvider;
    this.commConnectorProvider = commConnectorProvider;
    this.tunnelManagerProvider = tunnelManagerProvider;
    this.aidlConnectionHandlerProvider = aidlConnectionHandlerProvider;
    this.dispatchersProvider = dispatchersProvider;
    this.networkManagerProvider = networkManagerProvider;
  }

  public static MembersInjector<LaunchService> create(Provider<Context> contextProvider,
      Provider<CommConnector> commConnectorProvider,
      Provider<TunnelManager> tunnelManagerProvider,
      Provider<AidlConnectionHandler> aidlConnectionHandlerProvider,
      Provider<DispatcherProvider> dispatchersProvider,
      Provider<NetworkManager> networkManagerProvider) {
    return new LaunchService_MembersInjector(contextProvider, commConnectorProvider, tunnelManagerProvider, aidlConnectionHandlerProvider, dispatchersProvider, networkManagerProvider);
  }

  @Override
  public void injectMembers(LaunchService instance) {
    // Fields are written in this order, with one Provider.get() each; if a Provider throws, the
    // later fields stay unset and the service is left partly injected.
    injectContext(instance, contextProvider.get());
    injectCommConnector(instance, commConnectorProvider.get());
    injectTunnelManager(instance, tunnelManagerProvider.get());
    injectAidlConnectionHandler(instance, aidlConnectionHandlerProvider.get());
    injectDispatchers(instance, dispatchersProvider.get());
    injectNetworkManager(instance, networkManagerProvider.get());
  }

  // Each inject method assigns the field directly, so the matching LaunchService fields must stay
  // non-private and keep these names and types.
  public static void injectContext(LaunchService instance, Context context) {
    instance.context = context;
  }

  public static void injectCommConnector(LaunchService instance, CommConnector commConnector) {
    instance.commConnector = commConnector;
  }

  public static void injectTunnelManager(LaunchService instance, TunnelManager tunnelManager) {
    instance.tunnelManager = tunnelManager;
  }

  public static void injectAidlConnectionHandler(LaunchService instance,
      AidlConnectionHandler aidlConnectionHandler) {
    instance.aidlConnectionHandler = aidlConnectionHandler;
  }

  public static void injectDispatchers(LaunchService instance, DispatcherProvider dispatchers) {
    instance.dispatchers = dispatchers;
  }

  public static void injectNetworkManager(LaunchService instance, NetworkManager networkManager) {
    instance.networkManager = networkManager;
  }
}
