/*
 * Default factory that builds CollectionScheduleListener instances sharing one injected
 * CollectedDataStorage and the data collection executor. Only the item, collector and watermark
 * vary between calls.
 */
package net.quaritor.mobicontrol.datacollection;

import java.util.concurrent.Executor;

import javax.inject.Inject;

import net.quaritor.comm.executor.DataCollectionExecutor;

public class DefaultCollectionScheduleListenerFactory implements CollectionScheduleListenerFactory {
    private final CollectedDataStorage collectedDataStorage;

    private final Executor executor;

    @Inject
    DefaultCollectionScheduleListenerFactory(CollectedDataStorage collectedDataStorage,
                                             @DataCollectionExecutor Executor executor) {
        this.collectedDataStorage = collectedDataStorage;
        this.executor = executor;
    }

    @Override
    public CollectionScheduleListener get(CollectedItem collectedItem, Collector collector, long watermark) {
        return new CollectionScheduleListener(executor, collectedItem, collector, collectedDataStorage, watermark);
    }
}
