package net.quaritor.mobicontrol.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.BuildInformation;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Returns device model.
 */
public class DeviceModel extends SnapshotItem implements SnapshotNameValuePair<String> {
	
	private final BuildInformation buildInformation;

	@Inject
	public DeviceModel(BuildInformation buildInformation) {
		this.buildInformation = buildInformation;
	}

	@Override
	public void add(KeyValueString keyValueString) {
        // add writes the model directly, without going through getValue or checking for an empty
        // string.
        keyValueString.addString(getName(), buildInformation.getModel());
	}

	@Override
	public String getName() {
		return "Model";
	}
	
	@Override
	public Optional<String> getValue() {
		// Optional.of requires BuildInformation to return a non-null model.
		return Optional.of(buildInformation.getModel());
	}
    
	@Override
	public boolean isNeededForPartialSnapshot() {
		return false;
	}
}
