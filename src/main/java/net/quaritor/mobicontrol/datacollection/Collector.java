/*
 * Base class for collectors that produce CollectedData and can be used as alert items. It turns
 * the collected buffer into a string for alerts and builds schedule listeners through the injected
 * factory. A collector is bound to its item with setCollectedItem, which must happen before
 * createListener. start and cleanup are empty hooks for subclasses.
 */
package net.quaritor.mobicontrol.datacollection;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.alert.alertitems.AlertItem;

public abstract class Collector implements AlertItem {
    public static final String EMPTY = "";
    /**
     * Alert values are read starting from this byte offset in the data buffer.
     */
    private static final int STARTING_POSITION = 8;
    /**
     * Not final and set after construction; until it is set, createListener passes null to the
     * factory.
     */
    private CollectedItem collectedItem;
    private final CollectionScheduleListenerFactory collectionScheduleListenerFactory;

    protected Collector(CollectionScheduleListenerFactory collectionScheduleListenerFactory) {
        this.collectionScheduleListenerFactory = collectionScheduleListenerFactory;
    }

    public void setCollectedItem(final CollectedItem collectedItem) {
        this.collectedItem = collectedItem;
    }

    protected CollectedItem getCollectedItem() {
        return collectedItem;
    }

    public abstract CollectedData getCollectedData() throws CollectorException;

    /**
     * Does nothing by default; DefaultDataCollectionEngine and ContentProviderDataCollectionEngine
     * call it just before scheduling.
     */
    public void start() {
    }

    public void cleanup() {
    }

    /**
     * Each call collects data again through getCollectedData, then reads one value of the reported
     * type. Byte, long and int values are read little-endian, strings are read in the buffer's own
     * byte order, and any other type gives an empty string.
     */
    @Override
    public String getAlertValue() throws MobiControlException {
        CollectedData collectedData = getCollectedData();
        SotiDataBuffer data = collectedData.getData();
        try {
            data.setPosition(STARTING_POSITION);
            boolean originalEndianess = data.isBigEndian();
            data.setBigEndian(false);
            final String alertValue;
            switch (collectedData.getType()) {
                case COLLECTION_TYPE_BYTE:
                    alertValue = Byte.toString(data.readByte());
                    break;
                case COLLECTION_TYPE_BIGINT:
                    alertValue = Long.toString(data.readLong());
                    break;
                case COLLECTION_TYPE_STRING:
                    // Strings use the buffer's original setting, which overrides the forced
                    // little-endian order set just above.
                    data.setBigEndian(originalEndianess);
                    alertValue = data.readString();
                    break;
                case COLLECTION_TYPE_INT:
                    alertValue = Integer.toString(data.readInt());
                    break;
                default:
                    alertValue = EMPTY;
                    break;
            }
            // The buffer's original byte order is restored before returning, so later readers of
            // the same buffer see it unchanged.
            data.setBigEndian(originalEndianess);
            return alertValue;
        } catch (IOException e) {
            // Read failures are wrapped so callers handle a single MobiControlException type.
            throw new MobiControlException(e);
        }
    }

    /**
     * Passes this collector and its current item to the factory; the watermark is fixed in the
     * listener it returns.
     */
    public CollectionScheduleListener createListener(long watermark) {
        return collectionScheduleListenerFactory.get(collectedItem, this, watermark);
    }
}
