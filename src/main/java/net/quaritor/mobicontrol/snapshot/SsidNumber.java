/*
 * Reports the current Wi-Fi SSID under the key "SSID" in full snapshots, using NetworkInfo for
 * both the Wi-Fi state and the SSID.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.network.NetworkInfo;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

public class SsidNumber extends SnapshotItem {
    private static final String NAME = "SSID";

    private final NetworkInfo networkInfo;

    @Inject
    public SsidNumber(final NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    @Override
    public void add(KeyValueString keyValueString) {
        // When Wi-Fi is off the SSID is not read at all, and the empty string takes the same path
        // as a missing SSID.
        String ssidNumber = networkInfo.isWifiEnabled() ? networkInfo.getWiFiSsid() : "";
        if (StringUtils.isEmpty(ssidNumber)) {
            // A single space is written instead of leaving the key out, so full snapshots always
            // contain an SSID entry.
            keyValueString.addKey(NAME, " ");
        } else {
            keyValueString.addKey(NAME, ssidNumber);
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
