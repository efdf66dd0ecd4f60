/*
 * Picks the proxy settings that match the current network. A cellular connection selects the
 * stored APN settings and the device's mobile-network proxy; any other connection selects the
 * stored Wi-Fi settings and the device's Wi-Fi proxy. Each getter checks the network state when it
 * is called, so a change of network is reflected on the next call.
 */
package net.quaritor.comm.communication.net.proxy;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.network.NetworkInfo;

public class ProxyManager {
    private final NetworkInfo networkInfo;
    private final DeviceProxyInfoProvider deviceProxyInfoProvider;
    private final StorageApnProxyInfoProvider storageProxyInfoProvider;
    private final StorageWifiProxyInfoProvider wifiProxyInfoProvider;

    @Inject
    public ProxyManager(
            NetworkInfo networkInfo,
            DeviceProxyInfoProvider deviceProxyInfoProvider,
            StorageApnProxyInfoProvider storageProxyInfoProvider,
            StorageWifiProxyInfoProvider wifiProxyInfoProvider) {
        this.networkInfo = networkInfo;
        this.deviceProxyInfoProvider = deviceProxyInfoProvider;
        this.storageProxyInfoProvider = storageProxyInfoProvider;
        this.wifiProxyInfoProvider = wifiProxyInfoProvider;
    }

    public Optional<ProxySettings> getStorageProxySettings() {
        // Every non-cellular state, including no connection at all, falls through to the Wi-Fi
        // source.
        if (networkInfo.isCellularConnection()) {
            return storageProxyInfoProvider.get();
        }

        return wifiProxyInfoProvider.get();
    }

    public Optional<ProxySettings> getDeviceProxySettings() {
        if (networkInfo.isCellularConnection()) {
            return deviceProxyInfoProvider.getMobileNetworkProxy();
        }

        return deviceProxyInfoProvider.getWifiNetworkProxy();
    }
}
