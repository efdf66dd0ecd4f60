/*
 * Macro devicename that returns the device name from ConnectionSettings.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.comm.connectionsettings.ConnectionSettings;

public class DeviceNameMacro extends MacroItem {
    private final ConnectionSettings connectionSettings;

    @Inject
    public DeviceNameMacro(final ConnectionSettings connectionSettings) {
        super("devicename");
        this.connectionSettings = connectionSettings;
    }

    @Override
    public String getValue() {
        // orNull yields null when no name is stored, unlike the N/A fallback that the device id
        // and enrolled user macros use.
        return connectionSettings.getDeviceName().orNull();
    }
}
