/*
 * Schedule listener that stores each record produced by its collector. After saving a record, it
 * asks the storage to clean up using a watermark that is fixed when the listener is built.
 */
package net.quaritor.mobicontrol.datacollection;

import java.util.concurrent.Executor;

import net.quaritor.comm.executor.DataCollectionExecutor;
import net.quaritor.mobicontrol.datacollection.item.CollectedDataRecord;

public class CollectionScheduleListener extends BaseCollectionScheduleListener {

    private final CollectedDataStorage collectedDataStorage;

    /**
     * Set once per listener; DefaultDataCollectionEngine passes the group's low watermark here.
     */
    private final long watermark;

    CollectionScheduleListener(@DataCollectionExecutor Executor executor, CollectedItem collectedItem, Collector collector,
                               CollectedDataStorage collectedDataStorage, long watermark) {
        super(executor, collectedItem, collector);
        this.collectedDataStorage = collectedDataStorage;
        this.watermark = watermark;
    }

    /**
     * Saving comes before cleanup, so the cleanup call receives the record that was just stored
     * along with the watermark.
     */
    @Override
    protected void processDataRecord(CollectedDataRecord dataRecord) {
        collectedDataStorage.save(dataRecord);
        collectedDataStorage.cleanup(dataRecord, watermark);
    }
}
