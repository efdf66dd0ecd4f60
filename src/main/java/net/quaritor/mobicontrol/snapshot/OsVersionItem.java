/*
 * Reports the OS release version from BuildInformation under "OSVersion". add writes it directly,
 * and getValue wraps it for the JSON snapshot.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.BuildInformation;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * OS version item.
 */
public class OsVersionItem extends SnapshotItem implements SnapshotNameValuePair<String> {
    private final BuildInformation buildInformation;

    @Inject
	public OsVersionItem(final BuildInformation buildInformation) {
		this.buildInformation = buildInformation;
	}

	@Override
	public void add(final KeyValueString kvs) {
        // Written with no empty check, so whatever the build information returns reaches the
        // key/value output.
        kvs.addString(getName(), buildInformation.getVersionRelease());
	}

	@Override
	public String getName() {
		return "OSVersion";
	}

	@Override
	public boolean isNeededForPartialSnapshot() {
		return false;
	}

	@Override
	public Optional<String> getValue() {
		return Optional.of(buildInformation.getVersionRelease());
	}
}
