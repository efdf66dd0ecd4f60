package net.quaritor.vpn;

/**
 * Entry point through which the component injects the fields of the VpnApp.
 */
public interface VpnApp_GeneratedInjector {
  void injectVpnApp(VpnApp vpnApp);
}
