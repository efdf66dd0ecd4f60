/*
 * Reports the free internal storage as a 64-bit value. Each collection reads the amount from a
 * memory info object taken from the factory, writes it after a timestamp into a new buffer, and
 * tags the result BIGINT.
 */
package net.quaritor.mobicontrol.datacollection.item;

import com.google.inject.Inject;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.CollectedData;
import net.quaritor.mobicontrol.datacollection.CollectedItemType;
import net.quaritor.mobicontrol.datacollection.CollectionScheduleListenerFactory;
import net.quaritor.mobicontrol.datacollection.Collector;
import net.quaritor.mobicontrol.datacollection.CollectorException;
import net.quaritor.mobicontrol.hardware.MemoryInfoFactory;

/**
 * Collects amount of free space on INTERNAL storage.
 */
public class AvailableInternalStorageCollector extends Collector {

    /**
     * The negative id marks this as a system collector in CollectorFactory, outside the positive
     * custom-data range.
     */
    public static final int ID = -5;

    private final MemoryInfoFactory memoryInfoFactory;

    @Inject
    public AvailableInternalStorageCollector(CollectionScheduleListenerFactory scheduleListenerFactory, MemoryInfoFactory memoryInfoFactory) {
        super(scheduleListenerFactory);
        this.memoryInfoFactory = memoryInfoFactory;
    }

    @Override
    public CollectedData getCollectedData() throws CollectorException {
        // A new call to the factory on each collection means the figure is not cached between
        // runs.
        final long amount = memoryInfoFactory.get().getInternalStorageFree();

        final SotiDataBuffer data = new SotiDataBuffer();
        DataCollectionUtils.serializeTimeAndLong(amount, data);
        // The BIGINT tag matches the 8-byte long written after the timestamp. Both are
        // little-endian, and the buffer's own order is restored.
        return new CollectedData(CollectedItemType.COLLECTION_TYPE_BIGINT, data);
    }
}
