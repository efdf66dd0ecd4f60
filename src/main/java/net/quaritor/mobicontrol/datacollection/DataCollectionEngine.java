/*
 * Engine operations for the data collection and TEM paths: removing stored data up to a watermark,
 * reading records for an item, restarting schedules, and listing the items in each section.
 */
package net.quaritor.mobicontrol.datacollection;

import java.util.List;
import java.util.Set;

import net.quaritor.mobicontrol.datacollection.item.CollectedDataRecord;

public interface DataCollectionEngine {

    /**
     * The watermark is passed unchanged to the data storage.
     */
    void removeData(int collectorId, int itemId, long watermark);

    List<CollectedDataRecord> getCollectedDataForItem(CollectedItem item);

    void restart();

    Set<CollectedItem> getCollectedItemsForDataCollection();

    Set<CollectedItem> getCollectedItemsForTem();
}
