/*
 * Reports the free SD card space as a 64-bit value. Each collection reads the amount from memory
 * info obtained from the factory and writes it after a timestamp into a new buffer. The result is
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
 * Collects amount of free space on SD card.
 */
public class AvailableSdCardStorageCollector extends Collector {

    /**
     * Negative ids belong to system collectors, which CollectorFactory looks up in its injected
     * map.
     */
    public static final int ID = -24;

    private final MemoryInfoFactory memoryInfoFactory;

    @Inject
    public AvailableSdCardStorageCollector(CollectionScheduleListenerFactory scheduleListenerFactory, MemoryInfoFactory memoryInfoFactory) {
        super(scheduleListenerFactory);
        this.memoryInfoFactory = memoryInfoFactory;
    }

    @Override
    public CollectedData getCollectedData() throws CollectorException {
        // The factory is queried at collection time, so every record carries the amount measured
        // at that moment.
        final long amount = memoryInfoFactory.get().getSDStorageFree();

        final SotiDataBuffer data = new SotiDataBuffer();
        // Writes a little-endian timestamp and a little-endian long, then puts the buffer's
        // earlier byte order back.
        DataCollectionUtils.serializeTimeAndLong(amount, data);
        return new CollectedData(CollectedItemType.COLLECTION_TYPE_BIGINT, data);
    }
}
