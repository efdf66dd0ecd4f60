/*
 * Reports free SD storage as a long under "FreeSD". It reads the value through the memory-info
 * factory on each add, and it is included in partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.MemoryInfoFactory;
import net.quaritor.mobicontrol.util.KeyValueString;

public class SDStorageFree extends SnapshotItem {

    private static final String NAME = "FreeSD";

    private final MemoryInfoFactory memoryInfoFactory;

    @Inject
    public SDStorageFree(MemoryInfoFactory memoryInfoFactory) {
        this.memoryInfoFactory = memoryInfoFactory;
    }

    @Override
    public void add(KeyValueString keyValues) throws SnapshotItemException {
        // Any failure from the factory propagates to the caller; nothing is caught here.
        keyValues.addLong(NAME, memoryInfoFactory.get().getSDStorageFree());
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
