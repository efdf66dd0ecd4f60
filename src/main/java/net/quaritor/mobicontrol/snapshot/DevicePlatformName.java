/*
 * Reports the platform name from HardwareInfo under Platform, and is flagged for partial snapshots
 * so it is sent on every update.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.HardwareInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Returns device platform name.
 */
public class DevicePlatformName extends SnapshotItem implements SnapshotNameValuePair<String>{
	private final HardwareInfo hardwareInfo;
	
	/**
	 * Package-private constructor, so instances come through injection inside this package.
	 */
	@Inject
	DevicePlatformName(HardwareInfo hardwareInfo){
		this.hardwareInfo = hardwareInfo;
	}
	
	@Override
	public void add(final KeyValueString keyValueString) {
		// Written unconditionally from HardwareInfo, without the Optional that getValue builds.
		keyValueString.addString(getName(), hardwareInfo.getPlatformName());
	}

	@Override
	public String getName() {
		return "Platform";
	}
	
	@Override
	public Optional<String> getValue() {
		return Optional.of(hardwareInfo.getPlatformName());
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return true;
	}
}
