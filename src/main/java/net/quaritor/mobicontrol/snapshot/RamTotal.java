/*
 * Reports the device's total RAM as a long under the key "TotalMem". The value is read through the
 * memory-info factory on every add, and the item is left out of partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.MemoryInfoFactory;
import net.quaritor.mobicontrol.util.KeyValueString;

public class RamTotal extends SnapshotItem {

    private static final String NAME = "TotalMem";

    private final MemoryInfoFactory memoryInfoFactory;

    @Inject
    public RamTotal(MemoryInfoFactory memoryInfoFactory) {
        this.memoryInfoFactory = memoryInfoFactory;
    }

    @Override
    public void add(KeyValueString keyValues) {
        keyValues.addLong(NAME, memoryInfoFactory.get().getRamTotal());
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
