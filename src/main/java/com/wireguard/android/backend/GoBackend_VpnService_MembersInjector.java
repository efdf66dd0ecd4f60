/*
 * Fills in a GoBackend VPN service's tunnel manager and notification manager fields. The
 * constructor keeps two providers, `create` is a static factory for the same object, and
 * `injectMembers` pulls one value from each provider and assigns it through the two static
 * helpers. The fields must be reachable from this package for the helpers to write them. Nothing
 * here checks for null, so whatever a provider returns is stored as is.
 */
package com.wireguard.android.backend;

import dagger.MembersInjector;

import javax.inject.Provider;

import net.quaritor.vpn.AppNotificationManager;
import net.quaritor.vpn.model.TunnelManagerImpl;

public final class GoBackend_VpnService_MembersInjector implements MembersInjector<GoBackend.VpnService> {
  private final Provider<TunnelManagerImpl> managerProvider;
  private final Provider<AppNotificationManager> appNotificationManagerProvider;

  public GoBackend_VpnService_MembersInjector(Provider<TunnelManagerImpl> managerProvider,
      Provider<AppNotificationManager> appNotificationManagerProvider) {
    this.managerProvider = managerProvider;
    this.appNotificationManagerProvider = appNotificationManagerProvider;
  }

  public static MembersInjector<GoBackend.VpnService> create(Provider<TunnelManagerImpl> managerProvider,
      Provider<AppNotificationManager> appNotificationManagerProvider) {
    return new GoBackend_VpnService_MembersInjector(managerProvider, appNotificationManagerProvider);
  }

  /**
   * Each call asks the providers again, so it is the providers that decide whether the same
   * instances are shared across services.
   */
  @Override
  public void injectMembers(GoBackend.VpnService service) {
    injectManager(service, managerProvider.get());
    injectAppNotificationManager(service, appNotificationManagerProvider.get());
  }

  /**
   * Static so a caller can set this one field directly with a value it already has, without going
   * through a provider.
   */
  public static void injectManager(GoBackend.VpnService service, TunnelManagerImpl manager) {
    service.manager = manager;
  }

  public static void injectAppNotificationManager(GoBackend.VpnService service,
      AppNotificationManager appNotificationManager) {
    service.appNotificationManager = appNotificationManager;
  }
}
