/*
 * Reports the Wi-Fi MAC address from NetworkInfo in full snapshots, under the key "WifiMac".
 * getValue lowercases the address, and add writes it only when HardwareIdValidator accepts it.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.HardwareIdValidator;
import net.quaritor.mobicontrol.network.NetworkInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Represents the Wi-Fi MAC address item.
 */
public class WifiMacItem extends SnapshotItem implements SnapshotNameValuePair<String> {

    private final NetworkInfo networkInfo;

    @Inject
    public WifiMacItem(final NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    @Override
    public void add(KeyValueString keyValueString) throws SnapshotItemException {
        // getValue always returns a present Optional, so the address read here is the lowercased
        // one from NetworkInfo.
        String macAddress = getValue().or("");
        // An address that fails validation is dropped, so the key is left out and no malformed
        // value is sent.
        if (HardwareIdValidator.isValidMacAddress(macAddress)) {
            keyValueString.addString(getName(), macAddress);
        }
    }

    @Override
    public String getName() {
        return SnapshotItemsNames.NETWORK_WIFI_MAC;
    }

    @Override
    public Optional<String> getValue() {
        // Lowercasing gives validation, the snapshot text and getValue callers the same form of
        // the address.
        String macAddress = networkInfo.getWiFiMacAddress().toLowerCase();
        return Optional.of(macAddress);
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }

}
