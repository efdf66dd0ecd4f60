/*
 * A schedule listener that wraps the processing of each record in a non-exclusive database
 * transaction. On removal it first collects and processes one last record, and only then runs the
 * base removal logic.
 */
package net.quaritor.mobicontrol.datacollection;

import java.util.concurrent.Executor;

import net.quaritor.comm.executor.DataCollectionExecutor;
import net.quaritor.mobicontrol.datacollection.item.CollectedDataRecord;
import net.quaritor.mobicontrol.storage.helper.DatabaseHelper;

/**
 * Collection schedule listener that processes data records within a database transaction.
 */
public class TransactionCollectionScheduleListener extends CollectionScheduleListener {
    private final DatabaseHelper databaseHelper;

    public TransactionCollectionScheduleListener(@DataCollectionExecutor Executor delegate, CollectedItem item,
                                                 Collector collector, CollectedDataStorage collectedDataStorage,
                                                 long timeout, DatabaseHelper databaseHelper) {
        super(delegate, item, collector, collectedDataStorage, timeout);
        this.databaseHelper = databaseHelper;
    }

    @Override
    public synchronized void processDataRecord(final CollectedDataRecord record) {
        // The method is synchronized, so calls on one listener never overlap. The base processing
        // runs inside the lambda, so everything it writes to the database belongs to one
        // transaction.
        databaseHelper.getDatabase().runInTransactionNonExclusive(() -> super.processDataRecord(record));
    }

    @Override
    public void onRemove() {
        // This comes before super.onRemove so the final reading is processed while the base
        // listener has not yet run its removal steps.
        collectAndProcessDataRecord();
        super.onRemove();
    }
}
