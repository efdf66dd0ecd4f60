/*
 * Writes the device name kept in ConnectionSettings into a full snapshot under the key "Name", and
 * adds nothing when no name is set.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

public class SnapshotName extends SnapshotItem {
    private static final String NAME = "Name";

    private final ConnectionSettings connectionSettings;

    @Inject
    public SnapshotName(final ConnectionSettings connectionSettings) {
        this.connectionSettings = connectionSettings;
    }

    @Override
    public void add(KeyValueString keyValueString) {
        Optional<String> deviceName = connectionSettings.getDeviceName();
        // An absent Optional becomes null here, so both a missing and an empty name go through the
        // same emptiness check.
        String nameValue = deviceName.orNull();
        if (!StringUtils.isEmpty(nameValue)) {
            keyValueString.addString(NAME, nameValue);
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        // Left out of partial snapshots, so the name is sent only with full ones.
        return false;
    }
}
