/*
 * Reports the device's hardware serial number, read from HardwareInfo, under the key
 * "HardwareSerial". getValue feeds the JSON snapshot, and add writes the same value into a
 * key/value string only when it has visible text.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.HardwareInfo;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Hardware serial number item. Used to obtain the hardware serial number of the device.
 */
public class HardwareSerialItem extends SnapshotItem implements SnapshotNameValuePair<String> {
    private final HardwareInfo hardwareInfo;

    @Inject
	public HardwareSerialItem(HardwareInfo hardwareInfo) {
		this.hardwareInfo = hardwareInfo;
	}

	@Override
	public void add(final KeyValueString kvs) {
		final Optional<String> serialNumber = getValue();

        // A blank serial such as "   " is left out of the key/value output entirely rather than
        // written as an empty entry.
        if (serialNumber.isPresent() && StringUtils.isNotBlank(serialNumber.get())) {
            kvs.addString(getName(), serialNumber.get().trim());
        }
	}

	@Override
	public String getName() {
		return "HardwareSerial";
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return false;
	}

	@Override
	public Optional<String> getValue() {
        String serial = hardwareInfo.getSerialNumber();
        // An empty serial passes through untouched; any other loses surrounding whitespace, so "
        // ABC1 " becomes "ABC1".
        serial = StringUtils.isEmpty(serial) ? serial : serial.trim();
        return Optional.of(serial);
	}
}
