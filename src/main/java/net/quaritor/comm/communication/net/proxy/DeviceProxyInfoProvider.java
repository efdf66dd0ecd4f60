/*
 * Supplies the device's proxy settings for mobile and Wi-Fi networks.
 */
package net.quaritor.comm.communication.net.proxy;

import com.google.common.base.Optional;

public interface DeviceProxyInfoProvider {
    Optional<ProxySettings> getMobileNetworkProxy();
    Optional<ProxySettings> getWifiNetworkProxy();
}
