/*
 * Fills six fields of a MainActivity from Dagger providers. The constructor, or create, keeps one
 * Provider per dependency; injectMembers then calls get on each and passes the result to a static
 * setter that assigns the matching field. Because the setters are static and take plain values,
 * they can also be called without any provider.
 */
package net.quaritor.vpn.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.quaritor.vpn.AppNotificationManager;
import net.quaritor.vpn.logging.CrashReporter;
import net.quaritor.vpn.model.TunnelManager;
import net.quaritor.vpn.network.NetworkManager;
import net.quaritor.vpn.network.SsidPermissionsChecker;
import net.quaritor.vpn.util.DispatcherProvider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<TunnelManager> tunnelManagerProvider;

  /**
   * Feeds the dispatchers field; its name differs from the view model factory's
   * dispatcherProvider, but the type is the same.
   */
  private final Provider<DispatcherProvider> dispatchersProvider;

  private final Provider<AppNotificationManager> appNotificationManagerProvider;

  private final Provider<CrashReporter> crashReporterProvider;

  private final Provider<NetworkManager> networkManagerProvider;

  private final Provider<SsidPermissionsChecker> ssidPermissionsCheckerProvider;

  public MainActivity_MembersInjector(Provider<TunnelManager> tunnelManagerProvider,
      Provider<DispatcherProvider> dispatchersProvider,
      Provider<AppNotificationManager> appNotificationManagerProvider,
      Provider<CrashReporter> crashReporterProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<SsidPermissionsChecker> ssidPermissionsCheckerProvider) {
    this.tunnelManagerProvider = tunnelManagerProvider;
    this.dispatchersProvider = dispatchersProvider;
    this.appNotificationManagerProvider = appNotificationManagerProvider;
    this.crashReporterProvider = crashReporterProvider;
    this.networkManagerProvider = networkManagerProvider;
    this.ssidPermissionsCheckerProvider = ssidPermissionsCheckerProvider;
  }

  /**
   * Returns the injector typed as MembersInjector; the six providers have distinct types, so
   * passing them in the wrong order fails to compile rather than crossing fields.
   */
  public static MembersInjector<MainActivity> create(
      Provider<TunnelManager> tunnelManagerProvider,
      Provider<DispatcherProvider> dispatchersProvider,
      Provider<AppNotificationManager> appNotificationManagerProvider,
      Provider<CrashReporter> crashReporterProvider,
      Provider<NetworkManager> networkManagerProvider,
      Provider<SsidPermissionsChecker> ssidPermissionsCheckerProvider) {
    return new MainActivity_MembersInjector(tunnelManagerProvider, dispatchersProvider, appNotificationManagerProvider, crashReporterProvider, networkManagerProvider, ssidPermissionsCheckerProvider);
  }

  /**
   * Each provider's get runs once per call, in the order below, and its result is stored straight
   * away; calling this twice on one activity replaces every field with whatever the providers
   * return the second time.
   */
  @Override
  public void injectMembers(MainActivity instance) {
    injectTunnelManager(instance, tunnelManagerProvider.get());
    injectDispatchers(instance, dispatchersProvider.get());
    injectAppNotificationManager(instance, appNotificationManagerProvider.get());
    injectCrashReporter(instance, crashReporterProvider.get());
    injectNetworkManager(instance, networkManagerProvider.get());
    injectSsidPermissionsChecker(instance, ssidPermissionsCheckerProvider.get());
  }

  /**
   * Assigns the field directly, so tunnelManager and the other five target fields of MainActivity
   * must not be private and must be reachable from this package; null is stored as given, with no
   * check.
   */
  public static void injectTunnelManager(MainActivity instance, TunnelManager tunnelManager) {
    instance.tunnelManager = tunnelManager;
  }

  public static void injectDispatchers(MainActivity instance, DispatcherProvider dispatchers) {
    instance.dispatchers = dispatchers;
  }

  public static void injectAppNotificationManager(MainActivity instance,
      AppNotificationManager appNotificationManager) {
    instance.appNotificationManager = appNotificationManager;
  }

  public static void injectCrashReporter(MainActivity instance, CrashReporter crashReporter) {
    instance.crashReporter = crashReporter;
  }

  public static void injectNetworkManager(MainActivity instance, NetworkManager networkManager) {
    instance.networkManager = networkManager;
  }

  public static void injectSsidPermissionsChecker(MainActivity instance,
      SsidPermissionsChecker ssidPermissionsChecker) {
    instance.ssidPermissionsChecker = ssidPermissionsChecker;
  }
}
