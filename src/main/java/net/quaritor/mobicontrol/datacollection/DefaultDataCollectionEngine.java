/*
 * Runs the data collection schedules for the DataCollection and TEM sections and exposes collected
 * data and item lists. A start reads every stored group, creates a collector and listener for each
 * item and schedules it, and it remembers each schedule so a later stop can cancel them all.
 * Startup triggers a restart; an agent wipe stops the schedules and deletes all collected data.
 * Item queries and data removal go straight to the two storages.
 */
package net.quaritor.mobicontrol.datacollection;

import com.google.inject.Inject;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.datacollection.item.CollectedDataRecord;
import net.quaritor.mobicontrol.datacollection.item.CollectorFactory;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.schedule.Schedule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class DefaultDataCollectionEngine implements DataCollectionEngine {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultDataCollectionEngine.class);

    private final CollectedItemsStorage storage;
    private final CollectedDataStorage collectedDataStorage;
    private final CollectorFactory collectorFactory;
    private final CollectionScheduler collectionScheduler;
    /**
     * Schedules from the last start; replaced with a new list on each start, and read by stop to
     * know what to cancel.
     */
    private List<Schedule> activeSchedules;

    @Inject
    public DefaultDataCollectionEngine(CollectedItemsStorage storage, CollectionScheduler collectionScheduler,
                                       CollectedDataStorage collectedDataStorage,
                                       CollectorFactory collectorFactory) {
        this.storage = storage;
        this.collectedDataStorage = collectedDataStorage;
        this.collectorFactory = collectorFactory;
        this.collectionScheduler = collectionScheduler;
        this.activeSchedules = new LinkedList<>();
    }

    @Override
    public Set<CollectedItem> getCollectedItemsForDataCollection() {
        return storage.getCollectedItemsForDataCollection();
    }

    @Override
    public Set<CollectedItem> getCollectedItemsForTem() {
        return storage.getAllTemCollectedItems();
    }

    /**
     * Schedules are stopped before data is deleted, so no scheduled collection is started after
     * the removal.
     */
    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public synchronized void onAgentWipe(final Message message) {
        stop();
        removeAllStoredData();
    }

    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public synchronized void onAppStarted(final Message message) {
        restart();
    }

    private synchronized void removeAllStoredData() {
        LOGGER.debug("Removing all collected data");
        collectedDataStorage.removeAllData();
        LOGGER.debug("Removed all collected data");
    }

    /**
     * Not synchronized; it delegates straight to storage and does not touch the schedules.
     */
    @Override
    public void removeData(int collectorId, int itemId,
                           long watermark) {
        collectedDataStorage.removeData(collectorId, itemId, watermark);
    }

    @Override
    public List<CollectedDataRecord> getCollectedDataForItem(CollectedItem collectedItem) {
        return collectedDataStorage.getCollectedDataForItem(collectedItem);
    }

    @Override
    public synchronized void restart() {
        stop();
        start();
    }

    /**
     * Each item in each group gets a new collector. Its listener uses the low watermark of the
     * group it came from, so items in one group share one cleanup threshold.
     */
    private synchronized void start() {
        LOGGER.debug("Starting data collection schedules");
        activeSchedules = new LinkedList<>();
        for (final CollectedItems collected : storage.get()) {
            for (final CollectedItem item : collected.getItems()) {
                Collector collector = collectorFactory.create(item);
                CollectionScheduleListener collectionScheduleListener = collector.createListener(collected.getLoWatermark());
                collector.start();
                // Schedule collection
                collectionScheduler.schedule(item.getSchedule(), collectionScheduleListener);
                // Recorded even if the scheduler dropped the schedule for having no next run;
                // cancelling it later is then a no-op because the scheduler checks that the id
                // exists.
                activeSchedules.add(item.getSchedule());
            }
        }
        LOGGER.debug("Started data collection schedules");
    }

    /**
     * Cancels by schedule id but keeps the list; a following start replaces it, and a stop with no
     * start after it cancels the same ids again to no effect.
     */
    private synchronized void stop() {
        LOGGER.debug("Stopping data collection schedules");
        for (Schedule schedule : activeSchedules) {
            collectionScheduler.cancel(schedule);
        }
        LOGGER.debug("Stopped data collection schedules");
    }
}
