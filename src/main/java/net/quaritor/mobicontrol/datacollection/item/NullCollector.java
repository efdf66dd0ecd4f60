/*
 * Placeholder that meets the base collector contract without reading anything. Each collection
 * returns an empty buffer tagged as a byte item. It has no ID constant and depends only on the
 * schedule listener factory.
 */
package net.quaritor.mobicontrol.datacollection.item;

import javax.inject.Inject;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.CollectedData;
import net.quaritor.mobicontrol.datacollection.CollectedItemType;
import net.quaritor.mobicontrol.datacollection.CollectionScheduleListenerFactory;
import net.quaritor.mobicontrol.datacollection.Collector;

/**
 * Null collector that does not do any actual operations but only emulates base {@link Collector} implementation.
 */
public class NullCollector extends Collector {
    @Inject
    public NullCollector(CollectionScheduleListenerFactory collectionScheduleListenerFactory) {
        super(collectionScheduleListenerFactory);
    }

    @Override
    public CollectedData getCollectedData() {
        // A new empty buffer is created for each call.
        return new CollectedData(CollectedItemType.COLLECTION_TYPE_BYTE, new SotiDataBuffer());
    }
}
