/*
 * Reports the device clock under DeviceTime, converted from Java milliseconds by
 * DateTimeUtils.convertJavaTimeToWindowsTime.
 */
package net.quaritor.mobicontrol.snapshot;

import net.quaritor.mobicontrol.util.DateTimeUtils;
import net.quaritor.mobicontrol.util.KeyValueString;

public class DeviceCurrentTime extends SnapshotItem {

	private static final String NAME = "DeviceTime";

	@Override
	public void add(KeyValueString keyValueString) {
		// Read on every add call, and the item is partial, so each update carries a fresh time.
		keyValueString.addLong(NAME, DateTimeUtils.convertJavaTimeToWindowsTime(System.currentTimeMillis()));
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
