/*
 * Reports total SD storage as a long under "TotalSD". It reads the value through the memory-info
 * factory on each add, and it is included in partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.MemoryInfoFactory;
import net.quaritor.mobicontrol.util.KeyValueString;

public class SDStorageTotal extends SnapshotItem {

    private static final String NAME = "TotalSD";

    private final MemoryInfoFactory memoryInfoFactory;

    @Inject
    public SDStorageTotal(MemoryInfoFactory memoryInfoFactory) {
        this.memoryInfoFactory = memoryInfoFactory;
    }

    @Override
    public void add(KeyValueString keyValues) throws SnapshotItemException {
        // Any failure from the factory propagates to the caller; nothing is caught here.
        keyValues.addLong(NAME, memoryInfoFactory.get().getSDStorageTotal());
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
