/*
 * Reports the free RAM as a 64-bit value. Each collection asks the factory for memory info, reads
 * the free RAM figure, and writes it after the current timestamp into a new buffer. The result is
 * tagged BIGINT.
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
 * Collects amount of free RAM.
 */
public class AvailableMemoryCollector extends Collector {
    /**
     * The id is negative, so CollectorFactory routes it through its map of system collectors
     * rather than the custom-data path.
     */
    public static final int ID = -3;

    private final MemoryInfoFactory memoryInfoFactory;

    @Inject
    public AvailableMemoryCollector(CollectionScheduleListenerFactory scheduleListenerFactory, MemoryInfoFactory memoryInfoFactory) {
        super(scheduleListenerFactory);
        this.memoryInfoFactory = memoryInfoFactory;
    }

    @Override
    public CollectedData getCollectedData() throws CollectorException {
        // The memory info is taken from the factory on every collection, not held as a field.
        final long amount = memoryInfoFactory.get().getRamFree();

        final SotiDataBuffer data = new SotiDataBuffer();
        // The layout is an 8-byte timestamp followed by the 8-byte RAM amount, both written
        // little-endian whatever the buffer's own order is.
        DataCollectionUtils.serializeTimeAndLong(amount, data);
        return new CollectedData(CollectedItemType.COLLECTION_TYPE_BIGINT, data);
    }
}
