/*
 * Sets the HTTP proxy of a Wi-Fi network already configured in Android's WifiManager, found by its
 * network id or by its SSID. Both lookups walk the configured networks, stop at the first match
 * and pass it to update. update turns the proxy settings into a ProxyInfo, either a PAC URL or
 * host, port and exclusions, and writes the network back. When no network matches, nothing is
 * changed and false is returned.
 */
package net.quaritor.mobicontrol.wifi;

import android.content.Context;
import android.net.ProxyInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The proxy of a configured network, set through Android's WifiManager (device or profile owner only).
 */
@SuppressWarnings("deprecation")
public class AndroidWifiProxyManager extends BaseWifiProxyManager {
    private final WifiManager wifiManager;

    @Inject
    public AndroidWifiProxyManager(final Context context) {
        // The service is taken from the application context, so this singleton does not keep the
        // injected context alive.
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public boolean updateProxyUsingNetworkId(final int networkId, final WifiSettings settings,
                                             final WifiProxySettings proxySettings) {
        for (final WifiConfiguration network : wifiManager.getConfiguredNetworks()) {
            if (network.networkId == networkId) {
                return update(network, proxySettings);
            }
        }
        return false;
    }

    @Override
    public boolean updateProxyUsingSsid(final String ssid, final WifiProxySettings proxySettings) {
        // Both sides go through the same convertToQuotedString, so they are compared in one form.
        // If two entries share an SSID, the first one wins.
        final String quoted = StringUtils.convertToQuotedString(ssid);
        for (final WifiConfiguration network : wifiManager.getConfiguredNetworks()) {
            if (quoted.equals(StringUtils.convertToQuotedString(network.SSID))) {
                return update(network, proxySettings);
            }
        }
        return false;
    }

    @Override
    public void reconnect() {
        wifiManager.reconnect();
    }

    private boolean update(final WifiConfiguration network, final WifiProxySettings proxySettings) {
        network.setHttpProxy(toProxyInfo(proxySettings));
        // updateNetwork returns INVALID_NETWORK_ID (-1) when it fails, so any other id counts as
        // success.
        return wifiManager.updateNetwork(network) != WifiConfiguration.INVALID_NETWORK_ID;
    }

    /**
     * Exclusions are separated by commas or semicolons.
     */
    private static ProxyInfo toProxyInfo(final WifiProxySettings proxySettings) {
        // A PAC setting ignores host, port and the exclusion list.
        if (proxySettings.isPac()) {
            return ProxyInfo.buildPacProxy(Uri.parse(proxySettings.getPacUrl()));
        }
        final List<String> exclusions = new ArrayList<>();
        if (!StringUtils.isEmpty(proxySettings.getExclusionList())) {
            // Example: "a.com; b.com,,c.com " splits into "a.com", " b.com", "" and "c.com ".
            // Trimming drops the blank entry and leaves three exclusions.
            for (final String exclusion : proxySettings.getExclusionList().split("[,;]")) {
                if (!exclusion.trim().isEmpty()) {
                    exclusions.add(exclusion.trim());
                }
            }
        }
        return ProxyInfo.buildDirectProxy(proxySettings.getHost(), proxySettings.getPort(), exclusions);
    }
}
