/*
 * Reports the Wi-Fi signal strength under the key "RSSI". When Wi-Fi is disabled it writes the
 * NO_SIGNAL constant instead, so the key is always present, including in partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.network.NetworkInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

public class RssiLevel extends SnapshotItem {

    private static final String NAME = "RSSI";

    // RSSI == "received signal strength indication".

    public static final int NO_SIGNAL = -200;

    private final NetworkInfo networkInfo;

    @Inject
    public RssiLevel(NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    @Override
    public void add(KeyValueString keyValues) {
        // The reading is taken before the Wi-Fi check, but it is used only in the enabled branch.
        long rssi = networkInfo.getWiFiRssi();

        if (networkInfo.isWifiEnabled()) {
            keyValues.addKey(NAME, rssi);
        } else {
            // Send back a usable value signifying no signal
            keyValues.addKey(NAME, NO_SIGNAL);
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
