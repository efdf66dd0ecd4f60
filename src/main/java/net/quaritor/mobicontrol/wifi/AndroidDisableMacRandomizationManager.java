/*
 * Sets one MAC randomization value on each configured Wi-Fi network whose unquoted SSID is in the
 * stored SSID list. Disable picks none, and enable picks the platform's automatic mode. Networks
 * that are not in the list are left untouched. The result is true only when every matching update
 * succeeds.
 */
package net.quaritor.mobicontrol.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

/**
 * Android sets MAC randomization per network (Android 13 and later, device or profile owner), so this switches
 * it on the Wi-Fi networks the agent configured: a fixed device MAC, or the platform's automatic choice.
 */
@SuppressWarnings("deprecation")
public class AndroidDisableMacRandomizationManager implements DisableMacRandomizationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidDisableMacRandomizationManager.class);

    private final WifiManager wifiManager;
    private final WifiSettingsStorage storage;

    @Inject
    public AndroidDisableMacRandomizationManager(final Context context, final WifiSettingsStorage storage) {
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.storage = storage;
    }

    @Override
    public boolean disable() {
        return setRandomization(WifiConfiguration.RANDOMIZATION_NONE);
    }

    @Override
    public boolean enable() {
        return setRandomization(WifiConfiguration.RANDOMIZATION_AUTO);
    }

    private boolean setRandomization(final int setting) {
        // The per-network setter exists only from Android 13, so on older versions both calls fail
        // without touching any network.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            LOGGER.error("MAC randomization can't be set before Android 13");
            return false;
        }
        final List<String> ssids = storage.readSSIDList();
        boolean success = true;
        for (final WifiConfiguration network : wifiManager.getConfiguredNetworks()) {
            // The platform returns SSIDs in double quotes, so they are stripped before checking
            // the stored list. For example, "Office" in quotes matches the stored Office.
            if (ssids.contains(StringUtils.removeQuotes(network.SSID))) {
                network.setMacRandomizationSetting(setting);
                // updateNetwork returns INVALID_NETWORK_ID, which is -1, when the platform rejects
                // the change.
                final boolean updated = wifiManager.updateNetwork(network) != WifiConfiguration.INVALID_NETWORK_ID;
                LOGGER.debug("MAC randomization {} on {}: {}", setting, network.SSID, updated);
                // &= keeps the loop going after a failure, so the remaining networks are still
                // updated, but a single failure makes the result false.
                success &= updated;
            }
        }
        // When no network matches, nothing is updated and the result is true.
        return success;
    }
}
