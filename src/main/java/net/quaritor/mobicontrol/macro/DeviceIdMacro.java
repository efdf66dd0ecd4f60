/*
 * Macro deviceid that returns the device id stored in ConnectionSettings.
 */
package net.quaritor.mobicontrol.macro;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.comm.connectionsettings.ConnectionSettings;

public class DeviceIdMacro extends MacroItem {
    private final ConnectionSettings connectionSettings;

    @Inject
    DeviceIdMacro(final ConnectionSettings connectionSettings) {
        super("deviceid");
        this.connectionSettings = connectionSettings;
    }

    @Override
    public String getValue() {
        final Optional<String> deviceId = connectionSettings.getDeviceId();
        // Guava Optional: when the id is absent, the literal N/A is returned instead of null.
        return deviceId.isPresent() ?
                deviceId.get()
                : "N/A"; //$NON-NLS-1$
    }
}
