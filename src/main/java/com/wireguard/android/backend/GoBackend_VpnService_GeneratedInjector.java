/*
 * Declares the hook that sets up a GoBackend VPN service's dependency fields.
 */
package com.wireguard.android.backend;

public interface GoBackend_VpnService_GeneratedInjector {
  void injectGoBackend_VpnService(GoBackend.VpnService service);
}
