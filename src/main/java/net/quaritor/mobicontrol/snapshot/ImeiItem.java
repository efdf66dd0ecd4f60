/*
 * Reports the device IMEI from LegacyCellularId under the key "IMEI", both through the key/value
 * path (add) and through the JSON path (getValue).
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.LegacyCellularId;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * The IMEI (International Mobile Equipment Identity) number of this device.
 */
public class ImeiItem extends SnapshotItem implements SnapshotNameValuePair<String> {

	private final LegacyCellularId cellularId;

	@Inject
	public ImeiItem(final LegacyCellularId cellularId) {
		this.cellularId = cellularId;
	}

	@Override
	public void add(final KeyValueString kvs) {
		// The IMEI is written exactly as returned, with no empty or blank check, unlike the serial
		// and MAC items.
		kvs.addString(getName(), cellularId.getImei());
	}

	@Override
	public String getName() {
		return "IMEI";
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return false;
	}

	@Override
	public Optional<String> getValue() {
		return Optional.of(cellularId.getImei());
	}
}
