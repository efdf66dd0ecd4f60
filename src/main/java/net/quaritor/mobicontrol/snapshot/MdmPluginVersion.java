/*
 * Writes the MDM plugin version into the key/value snapshot under "MdmPluginVersion" as its full
 * version string. It does not implement SnapshotNameValuePair, so it never appears in the JSON
 * snapshot.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.common.base.Optional;

import javax.inject.Inject;

import net.quaritor.mobicontrol.configuration.MdmPluginInfoManager;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.version.Version;

/**
 * MDM plugin version item.
 */
public class MdmPluginVersion extends SnapshotItem {
    private static final String NAME = "MdmPluginVersion";

    private final MdmPluginInfoManager mdmPluginInfoManager;

    @Inject
	public MdmPluginVersion(final MdmPluginInfoManager mdmPluginInfoManager) {
		this.mdmPluginInfoManager = mdmPluginInfoManager;
	}

	@Override
	public void add(final KeyValueString kvs) throws SnapshotItemException {
		final Optional<Version> pluginVersion = mdmPluginInfoManager.getPluginVersion();
		// When the manager has no version, the key is still written, with an empty string as its
		// value.
		kvs.addString(NAME, pluginVersion.isPresent() ? pluginVersion.get().toFullVersionString() : "");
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
