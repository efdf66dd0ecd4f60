/*
 * Reports the Wi-Fi BSSID reported by NetworkInfo under BSSID, and is sent only when it changes
 * between updates.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.network.NetworkInfo;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Provides BSSID item.
 */
public class BssidNumber extends SnapshotItem {

    static final String NAME = "BSSID";
    private final NetworkInfo networkInfo;

    @Inject
    public BssidNumber(NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    @Override
    public void add(KeyValueString keyValueString) {
        final String bssidValue = networkInfo.getWiFiBssid();
        // When StringUtils.isEmpty reports the BSSID empty, nothing is added, so the key drops out
        // of the diff baseline until a BSSID appears again.
        if (!StringUtils.isEmpty(bssidValue)) {
            keyValueString.addString(NAME, bssidValue);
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
