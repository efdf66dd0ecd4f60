/*
 * Adds a fixed device type entry to every snapshot, partial ones included.
 */
package net.quaritor.mobicontrol.snapshot;

import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * $Type
 */
public class SnapshotType extends SnapshotItem {
    private static final String NAME = "Type";

    public static final int SNAPSHOT_DEVICE_TYPE = 1;

    @Override
    public void add(KeyValueString keyValueString) {
        // The constant 1 is written as the string "1", not as an int.
        keyValueString.addString(NAME, String.valueOf(SNAPSHOT_DEVICE_TYPE));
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
