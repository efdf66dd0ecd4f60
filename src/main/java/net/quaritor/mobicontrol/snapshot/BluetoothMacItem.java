/*
 * Reports the Bluetooth MAC address under BluetoothMac, but only when it passes
 * HardwareIdValidator's MAC address check. getValue exposes the same address through
 * SnapshotNameValuePair.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.HardwareIdValidator;
import net.quaritor.mobicontrol.network.NetworkInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Returns bluetooth mac address.
 */
public class BluetoothMacItem extends SnapshotItem implements SnapshotNameValuePair<String> {
    private final NetworkInfo networkInfo;

    @Inject
    public BluetoothMacItem(NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    @Override
    public void add(KeyValueString keyValueString) throws SnapshotItemException {
        // An absent value becomes an empty string, so it goes through the same validity check;
        // only an address that passes is added.
        String value = getValue().or("");
        if (HardwareIdValidator.isValidMacAddress(value)) {
            keyValueString.addString(getName(), value);
        }
    }

    @Override
    public String getName() {
        return "BluetoothMac";
    }

    @Override
    public Optional<String> getValue() {
        // Optional.of requires NetworkInfo to return a non-null address.
        return Optional.of(networkInfo.getBluetoothMacAddress());
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return false;
    }
}
