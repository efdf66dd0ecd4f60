/*
 * Runs interval collection for content provider URIs and keeps one collector per URI and collector
 * id. Starting builds an item, schedules a listener on CollectionScheduler, records the collector
 * in memory and persists the item; stopping undoes all three. After startup, persisted items are
 * reloaded and started again, and an agent wipe cancels everything and clears storage. Subclasses
 * supply trySendingData, which the listener calls with each record that passes the
 * send-only-if-different check.
 */
package net.quaritor.mobicontrol.datacollection;

import com.google.inject.Inject;

import java.util.concurrent.ConcurrentHashMap;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import net.quaritor.comm.executor.DataCollectionExecutor;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.item.CollectedDataRecord;
import net.quaritor.mobicontrol.datacollection.item.CollectorFactory;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.schedule.IntervalSchedule;

/**
 * Abstract: the only abstract method is how collected data is delivered.
 */
@Subscriber
public abstract class ContentProviderDataCollectionEngine {
    private final CollectionScheduler collectionScheduler;
    private final CollectorFactory collectorFactory;
    private final ContentProviderCollectedItemsStorage settingsStorage;
    private final Map<String, Collector> collectorsMap = new ConcurrentHashMap<>();
    private final Executor executor;

    @Inject
    public ContentProviderDataCollectionEngine(final CollectionScheduler collectionScheduler,
                                               final CollectorFactory collectorFactory,
                                               final ContentProviderCollectedItemsStorage settingsStorage,
                                               @DataCollectionExecutor final Executor executor) {
        this.collectionScheduler = collectionScheduler;
        this.collectorFactory = collectorFactory;
        this.settingsStorage = settingsStorage;
        this.executor = executor;
    }

    /**
     * Builds a new IntervalSchedule from the current wall-clock time, the start time of day, the
     * interval and the flag. The schedule id is the same URI-plus-id key, so cancelling by key
     * finds it.
     */
    public void startCollection(final String contentProviderUri, final int collectorId,
                                final long intervalInMillis, final long startDayTimeInMillis,
                                final boolean sendOnlyIfDifferent) {
        String key = contentProviderUri + collectorId;
        IntervalSchedule schedule = new IntervalSchedule(key, System.currentTimeMillis(),
                startDayTimeInMillis, intervalInMillis, sendOnlyIfDifferent);
        ContentProviderCollectedItem collectedItem =
                new ContentProviderCollectedItem(contentProviderUri, collectorId, schedule, sendOnlyIfDifferent);
        startCollection(collectedItem);
    }

    /**
     * When a collector already exists for the key, it is reused; its old schedule is cancelled and
     * its map and storage entries are removed first. Otherwise a new collector is created from the
     * factory.
     */
    private void startCollection(final ContentProviderCollectedItem collectedItem) {
        String key = collectedItem.getClientContentProviderUri() + collectedItem.getId();
        Collector collector = collectorsMap.get(key);
        if (collector == null) {
            collector = collectorFactory.create(collectedItem);
        } else {
            stopCollection(collectedItem.getClientContentProviderUri(), collectedItem.getId());
        }
        // A new listener is created on each start, so any last-sent data held by a previous
        // listener is not carried over.
        ContentProviderCollectionScheduleListener listener =
                new ContentProviderCollectionScheduleListener(executor, collectedItem, collector);
        collector.start();
        // Scheduling happens after the collector is started. The map and storage entries are
        // written last, so a restart re-persists the same item under the same key.
        collectionScheduler.schedule(collectedItem.getSchedule(), listener);
        collectorsMap.put(key, collector);
        settingsStorage.put(key, collectedItem);
    }

    /**
     * Does nothing unless the key is in the in-memory map, so after a wipe or before startup it
     * does not touch storage.
     */
    public void stopCollection(final String clientContentProvider, final int collectorId) {
        String key = clientContentProvider + collectorId;
        if (collectorsMap.get(key) != null) {
            collectionScheduler.cancel(key);
            collectorsMap.remove(key);
            settingsStorage.remove(key);
        }
    }

    /**
     * Cancels every schedule and empties the map but leaves persisted items in place; onAgentWipe
     * clears them separately.
     */
    private void stopAll() {
        for (String collectorKey : collectorsMap.keySet()) {
            collectionScheduler.cancel(collectorKey);
        }
        collectorsMap.clear();
    }

    /**
     * Each stored item goes through the same start path, which also writes it back to storage.
     */
    private void loadAndStartDataCollectors() {
        final List<ContentProviderCollectedItem> items = settingsStorage.getAll();
        for (ContentProviderCollectedItem collectedItem : items) {
            startCollection(collectedItem);
        }
    }

    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public synchronized void onAppStarted(final Message message) {
        loadAndStartDataCollectors();
    }

    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public synchronized void onAgentWipe(final Message message) {
        stopAll();
        settingsStorage.wipe();
    }

    /**
     * Called on the data collection executor path through the listener, with the URI and collector
     * id of the item that produced the data.
     */
    protected abstract void trySendingData(final SotiDataBuffer sotiDataBuffer, final String uri, final int id);

    /**
     * Inner class, so it calls the enclosing engine's trySendingData.
     */
    private class ContentProviderCollectionScheduleListener extends BaseCollectionScheduleListener {
        /**
         * Holds the previous record's buffer for this listener only; it starts as null.
         */
        private SotiDataBuffer lastSentData;

        ContentProviderCollectionScheduleListener(final Executor executor, final ContentProviderCollectedItem collectedItem,
                                                  final Collector collector) {
            super(executor, collectedItem, collector);
        }

        @Override
        protected void processDataRecord(final CollectedDataRecord dataRecord) {
            ContentProviderCollectedItem collectedItem = (ContentProviderCollectedItem)getItem();
            // Data is sent when the flag is off, when there is no earlier record, or when the new
            // buffer differs from the last one apart from time.
            if (!collectedItem.isSendOnlyIfDifferent()
                    || lastSentData == null
                    || !lastSentData.equalsExceptTime(dataRecord.getData())) {
                trySendingData(dataRecord.getData(), collectedItem.getClientContentProviderUri(), collectedItem.getId());
            }
            // Updated even when sending was skipped, so later records are compared with the latest
            // data rather than the last data sent.
            lastSentData = dataRecord.getData();
        }
    }
}
