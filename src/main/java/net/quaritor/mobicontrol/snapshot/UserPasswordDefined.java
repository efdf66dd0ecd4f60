/*
 * Writes a fixed boolean false under the key "UPD" into every snapshot, partial ones included.
 */
package net.quaritor.mobicontrol.snapshot;

import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * $UPD
 */
public class UserPasswordDefined extends SnapshotItem{
    private static final String NAME = "UPD";

    @Override
    public void add(KeyValueString keyValueString) {
        // Always false; no storage or device state is read.
        keyValueString.addBoolean(NAME, false);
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
