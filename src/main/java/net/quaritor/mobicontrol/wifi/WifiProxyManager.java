/*
 * Contract for WiFi proxy settings, addressed by network id or by SSID; configuring may throw
 * WifiProxyException, and a reconnect call is provided.
 */
package net.quaritor.mobicontrol.wifi;

public interface WifiProxyManager {
    boolean updateProxyUsingNetworkId(int networkId, WifiSettings settings, WifiProxySettings proxySettings);

    boolean updateProxyUsingSsid(String ssid, WifiProxySettings proxySettings);

    void configureWifiProxy(int networkId, WifiSettings wifiSettings, boolean isEnabled) throws WifiProxyException;

    void reconnect();
}
