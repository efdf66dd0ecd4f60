/*
 * Reports the free external storage as a 64-bit value. Each collection takes a memory info object
 * from the factory, reads the free external amount, and writes it after a timestamp. The result is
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
 * Collects amount of free external storage.
 */
public class AvailableExternalStorageCollector extends Collector {

    /**
     * The id is negative, so CollectorFactory.isCustomDataItem treats it as a system item rather
     * than custom data.
     */
    public static final int ID = -22;

    private final MemoryInfoFactory memoryInfoFactory;

    @Inject
    public AvailableExternalStorageCollector(CollectionScheduleListenerFactory scheduleListenerFactory, MemoryInfoFactory memoryInfoFactory) {
        super(scheduleListenerFactory);
        this.memoryInfoFactory = memoryInfoFactory;
    }

    @Override
    public CollectedData getCollectedData() throws CollectorException {
        // The memory info is fetched from the factory on each call, so the amount reflects the
        // moment of collection.
        final long amount = memoryInfoFactory.get().getExternalStorageFree();

        final SotiDataBuffer data = new SotiDataBuffer();
        // Writes 8 bytes of time followed by 8 bytes of amount, both little-endian. The buffer's
        // previous byte order is restored afterwards.
        DataCollectionUtils.serializeTimeAndLong(amount, data);
        return new CollectedData(CollectedItemType.COLLECTION_TYPE_BIGINT, data);
    }
}
