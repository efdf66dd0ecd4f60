/*
 * Reports the manufacturer name from BuildInformation under OEM. It is flagged for partial
 * snapshots, so it is sent on every update, and each add also writes a debug line.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.BuildInformation;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Returns the Manufacture name from {@link BuildInformation#getManufacturerName()}.
 */
public class DeviceManufactureName extends SnapshotItem implements SnapshotNameValuePair<String> {
	private static final Logger LOGGER = LoggerFactory.getLogger(DeviceManufactureName.class);
	
	private final BuildInformation buildInformation;

	@Inject
	DeviceManufactureName(BuildInformation buildInformation){
		this.buildInformation = buildInformation;
	}
	
	@Override
	public void add(final KeyValueString keyValueString) {
		String name = getName();
		Optional<String> value = getValue();
		// A null manufacturer name becomes an absent Optional, and the key is then skipped.
		if(value.isPresent()) {
			keyValueString.addString(getName(), value.get());
		}
		
		LOGGER.debug("- Build.MANUFACTURER {}", name);
	}

	@Override
	public String getName() {
		return "OEM";
	}
	
	@Override
	public Optional<String> getValue() {
		// fromNullable tolerates a null manufacturer name, unlike Optional.of.
		return Optional.fromNullable(buildInformation.getManufacturerName());
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		 return true; 
	}
}
