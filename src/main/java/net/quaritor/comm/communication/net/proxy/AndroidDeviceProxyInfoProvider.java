/*
 * Reports the HTTP proxy of the active network, as a ProxySettings holding the address, the HTTP
 * kind and the exclusion list. The cellular and Wi-Fi methods both go through one helper that
 * returns absent at each step where the network, its capabilities, its link properties or a usable
 * host and port are missing.
 */
package net.quaritor.comm.communication.net.proxy;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.ProxyInfo;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.net.InetSocketAddress;
import java.util.Arrays;

/**
 * Reads the HTTP proxy that Android reports for the active network, when that network is of the asked kind.
 */
public class AndroidDeviceProxyInfoProvider implements DeviceProxyInfoProvider {
    private final ConnectivityManager connectivityManager;

    @Inject
    public AndroidDeviceProxyInfoProvider(final Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public Optional<ProxySettings> getMobileNetworkProxy() {
        return proxyOfActiveNetwork(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    @Override
    public Optional<ProxySettings> getWifiNetworkProxy() {
        return proxyOfActiveNetwork(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /**
     * Example: asking for TRANSPORT_WIFI while the active network is cellular fails the
     * hasTransport check and yields absent.
     */
    private Optional<ProxySettings> proxyOfActiveNetwork(final int transport) {
        final Network network = connectivityManager.getActiveNetwork();
        if (network == null) {
            return Optional.absent();
        }
        final NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
        // Capabilities can be null when the network disconnected after getActiveNetwork returned
        // it.
        if (capabilities == null || !capabilities.hasTransport(transport)) {
            return Optional.absent();
        }
        final ProxyInfo proxy = connectivityManager.getLinkProperties(network) == null
                ? null : connectivityManager.getLinkProperties(network).getHttpProxy();
        // A port of zero or below is treated as no proxy.
        if (proxy == null || proxy.getHost() == null || proxy.getPort() <= 0) {
            return Optional.absent();
        }
        // createUnresolved does no DNS lookup here, and ProxySettings copies the exclusion list
        // into its own unmodifiable list.
        return Optional.of(new ProxySettings(InetSocketAddress.createUnresolved(proxy.getHost(), proxy.getPort()),
                ProxyType.HTTP, Arrays.asList(proxy.getExclusionList())));
    }
}
