/*
 * Reports whether the battery is charging, as isCharging set to 1 or 0. It is flagged for partial
 * snapshots, so BaseSnapshot sends it on every update rather than only when it changes.
 */
package net.quaritor.mobicontrol.snapshot;

import javax.inject.Inject;

import net.quaritor.mobicontrol.hardware.BatteryInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Provides information about the battery charging status.
 */
public class BatteryChargingStatusItem extends SnapshotItem {

    static final String NAME = "isCharging";

    // Charging on flag
    private static final int CHARGING_ON = 1;

    // Charging off flag
    private static final int CHARGING_OFF = 0;

    private final BatteryInfo batteryInfo;

    @Inject
    public BatteryChargingStatusItem(BatteryInfo batteryInfo) {
        this.batteryInfo = batteryInfo;
    }

    @Override
    public void add(KeyValueString keyValueString) throws SnapshotItemException {
        // When battery information is not available the key is left out, which getSystemSnapshot
        // reports as not_available.
        if (batteryInfo.isBatteryInfoAvailable()) {
            if(batteryInfo.isCharging()) {
                keyValueString.addInt(NAME, CHARGING_ON);
            } else {
                keyValueString.addInt(NAME, CHARGING_OFF);
            }
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isNeededForPartialSnapshot() {
        return true;
    }
}
