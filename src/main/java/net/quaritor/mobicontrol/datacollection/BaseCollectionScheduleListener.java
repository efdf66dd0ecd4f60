package net.quaritor.mobicontrol.datacollection;

import java.util.concurrent.Executor;

import net.quaritor.comm.executor.DataCollectionExecutor;
import net.quaritor.mobicontrol.datacollection.item.CollectedDataRecord;
import net.quaritor.mobicontrol.schedule.ScheduleListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class to collect data associated with collected item.
 */
public abstract class BaseCollectionScheduleListener implements ScheduleListener {
    /**
     * Runs collection for one item on the data collection executor and passes records with data to
     * the subclass.
     */
    private final static Logger LOGGER = LoggerFactory.getLogger(BaseCollectionScheduleListener.class);
    private final CollectedItem item;
    private final Collector collector;
    private final Executor executor;

    BaseCollectionScheduleListener(@DataCollectionExecutor final Executor executor,
                                   final CollectedItem item,
                                   final Collector collector) {
        this.item = item;
        this.collector = collector;
        this.executor = executor;
    }

    @Override
    public synchronized void onSchedule() {
        // Only hands the work to the executor, so the scheduler thread never waits for a
        // collector.
        executor.execute(this::collectAndProcessDataRecord);
    }

    /**
     * Collects the data from the appropriate collector and (if the record has data)
     * calls {@link #processDataRecord(CollectedDataRecord)} to process it further.
     */
    public synchronized void collectAndProcessDataRecord() {
        try {
            final CollectedDataRecord collectedDataRecord = getCollectedDataRecord();
            // Records without data are dropped and never reach processDataRecord.
            if (collectedDataRecord.hasData()) {
                processDataRecord(collectedDataRecord);
            }
        } catch (CollectorException e) {
            // The exception is logged and not rethrown, so it never reaches the executor.
            LOGGER.warn("Couldn't collect item [{}]. {}", item, e);
        }
    }

    @Override
    public void onRemove() {
        LOGGER.debug("[item: {}] - cleaning up", item);
        // Releases the collector's resources when the item's schedule is removed.
        collector.cleanup();
    }

    /**
     * Implementation of this concrete method is to pass the data that has just been collected for
     * post-processing.
     *
     * @param collectedDataRecord collected data record.
     */
    protected abstract void processDataRecord(final CollectedDataRecord collectedDataRecord);

    /**
     * Collects the data for the @item into an instance of {@link CollectedDataRecord}
     *
     * @return {@link CollectedDataRecord}
     * @throws CollectorException
     */
    protected CollectedDataRecord getCollectedDataRecord() throws CollectorException {
        // Tags the record with this item's id and rule id and with the type reported by the
        // collector.
        final CollectedData collectedData = collector.getCollectedData();
        return new CollectedDataRecord(item.getId(),
                item.getRuleId(),
                collectedData.getType(),
                collectedData.getData());
    }

    protected CollectedItem getItem() {
        return item;
    }

}
