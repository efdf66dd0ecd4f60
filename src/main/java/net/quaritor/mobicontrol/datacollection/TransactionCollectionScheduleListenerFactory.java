/*
 * Builds transaction-backed schedule listeners. It supplies the injected data storage, database
 * helper and data-collection executor, so callers pass only the item, collector and timeout. Every
 * get call returns a new listener, and all of them share the same three dependencies.
 */
package net.quaritor.mobicontrol.datacollection;

import com.google.inject.Inject;

import java.util.concurrent.Executor;

import net.quaritor.comm.executor.DataCollectionExecutor;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;

public class TransactionCollectionScheduleListenerFactory implements CollectionScheduleListenerFactory {
    private final CollectedDataStorage collectedDataStorage;
    private final DatabaseHelper databaseHelper;
    private final Executor executor;

    @Inject
    public TransactionCollectionScheduleListenerFactory(CollectedDataStorage collectedDataStorage, DatabaseHelper databaseHelper,
                                                        @DataCollectionExecutor Executor executor) {
        this.collectedDataStorage = collectedDataStorage;
        this.databaseHelper = databaseHelper;
        this.executor = executor;
    }

    @Override
    public TransactionCollectionScheduleListener get(CollectedItem item, Collector collector, long timeout) {
        // The executor goes first and the database helper last, matching the order of the
        // listener's constructor parameters.
        return new TransactionCollectionScheduleListener(executor, item, collector, collectedDataStorage, timeout, databaseHelper);
    }
}
