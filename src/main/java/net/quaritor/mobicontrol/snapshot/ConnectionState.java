/*
 * Reports under InRoaming whether TelephonyInfo says the device is roaming, as 1 or 0.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.TelephonyInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

public class ConnectionState extends SnapshotItem {
	
	static final String NAME = "InRoaming";
	
	private final TelephonyInfo telephonyInfo;
	
	@Inject
	public ConnectionState(TelephonyInfo telephonyInfo) {
		this.telephonyInfo = telephonyInfo;
	}
	
	@Override
	public void add(KeyValueString keyValueString) {
        // Always writes the key, so this item never shows as not_available in getSystemSnapshot.
        keyValueString.addInt(NAME, telephonyInfo.isInRoaming() ? 1 : 0);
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
