/*
 * Reports the device name kept in the connection settings under DeviceName, and is sent only when
 * it changes.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Device names provider.
 */
public class DeviceName extends SnapshotItem implements SnapshotNameValuePair<String> {

	/**
	 * ConnectionSettings that holds the device name; the field is named storage.
	 */
	private final ConnectionSettings storage;

	@Inject
	public DeviceName(ConnectionSettings storage) {
		this.storage = storage;
	}

	@Override
	public void add(KeyValueString keyValueString) {
		final Optional<String> value = getValue();
		// An absent or empty name is left out; because the item is not partial, a name that
		// disappears also drops out of the diff baseline.
		if (value.isPresent() && !StringUtils.isEmpty(value.get())) {
			keyValueString.addString(getName(), value.get());
		}
	}

	@Override
	public String getName() {
		return "DeviceName";
	}
	
	@Override
	public Optional<String> getValue() {
		return storage.getDeviceName();
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return false;
	}
}
