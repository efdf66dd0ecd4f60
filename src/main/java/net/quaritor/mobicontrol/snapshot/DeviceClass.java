/*
 * Reports the device class kept in the connection settings under Class. It is flagged for partial
 * snapshots, so it is sent on every update.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Returns the device class stored in the connection settings.
 */
public class DeviceClass extends SnapshotItem implements SnapshotNameValuePair<String> {

    private final ConnectionSettings connectionSettings;

    @Inject
    public DeviceClass(ConnectionSettings connectionSettings) {
        this.connectionSettings = connectionSettings;
    }

    @Override
    public void add(KeyValueString keyValueString) {
        final Optional<String> value = getValue();
        // A value that is absent or empty is left out entirely instead of being sent blank.
        if (value.isPresent() && !StringUtils.isEmpty(value.get())) {
            keyValueString.addString(getName(), value.get());
        }
    }

    @Override
    public String getName() {
        return "Class";
    }

    @Override
    public Optional<String> getValue() {
        // Returns the connection settings' Optional directly, so getValue can be absent.
        return connectionSettings.getDeviceClass();
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
