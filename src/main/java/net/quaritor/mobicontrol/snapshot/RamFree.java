/*
 * Reports the device's free RAM as a long under the key "FreeMem". The value is read through the
 * memory-info factory on every add, and the item is part of partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.MemoryInfoFactory;
import net.quaritor.mobicontrol.util.KeyValueString;

public class RamFree extends SnapshotItem {

    private static final String NAME = "FreeMem";

    private final MemoryInfoFactory memoryInfoFactory;

    @Inject
    public RamFree(MemoryInfoFactory memoryInfoFactory) {
        this.memoryInfoFactory = memoryInfoFactory;
    }

    @Override
    public void add(KeyValueString keyValues) {
        // The key written is NAME, so getAlertValue's lookup by getName() finds this value.
        keyValues.addLong(NAME, memoryInfoFactory.get().getRamFree());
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
