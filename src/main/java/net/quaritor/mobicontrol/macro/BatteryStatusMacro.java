/*
 * Macro named battery that returns the battery level as a decimal string, or an empty string when
 * BatteryInfo reports that no battery data is available.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.BatteryInfo;

public class BatteryStatusMacro extends MacroItem {

    private final BatteryInfo batteryInfo;

    @Inject
    public BatteryStatusMacro(BatteryInfo batteryInfo) {
        super("battery");
        this.batteryInfo = batteryInfo;
    }

    @Override
    public String getValue() {
        if (batteryInfo.isBatteryInfoAvailable()) {
            return String.valueOf(batteryInfo.getLevel()); //$NON-NLS-1$
        }
        return "";
    }
}
