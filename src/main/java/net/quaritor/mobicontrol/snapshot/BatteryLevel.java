/*
 * Reports the battery level as an integer under Power. It is not partial, so BaseSnapshot sends it
 * only when the level differs from the previous update.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.BatteryInfo;
import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Collects battery level information.
 */
public class BatteryLevel extends SnapshotItem {

    static final String NAME = "Power";

    private final BatteryInfo batteryInfo;

    @Inject
    public BatteryLevel(BatteryInfo batteryInfo) {
        this.batteryInfo = batteryInfo;
    }

    @Override
    public void add(KeyValueString keyValueString) {
        // Adds nothing when battery information is not available, so the key is omitted rather
        // than sent as a default.
        if (batteryInfo.isBatteryInfoAvailable()) {
            keyValueString.addInt(NAME, batteryInfo.getLevel());
        }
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
