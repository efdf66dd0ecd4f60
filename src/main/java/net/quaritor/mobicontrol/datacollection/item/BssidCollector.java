/*
 * Reports the Wi-Fi BSSID string from the network info, prefixed by the current timestamp, and
 * tags the result STRING. A write failure from the buffer surfaces as a CollectorException.
 */
package net.quaritor.mobicontrol.datacollection.item;

import com.google.inject.Inject;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.CollectedData;
import net.quaritor.mobicontrol.datacollection.CollectedItemType;
import net.quaritor.mobicontrol.datacollection.CollectionScheduleListenerFactory;
import net.quaritor.mobicontrol.datacollection.Collector;
import net.quaritor.mobicontrol.datacollection.CollectorException;
import net.quaritor.mobicontrol.network.NetworkInfo;

/**
 * Collects BSSID address.
 */
public class BssidCollector extends Collector {

    /**
     * The id is negative, so CollectorFactory treats this as a system collector.
     */
    public static final int ID = -13;

    private final NetworkInfo networkInfo;

    @Inject
    public BssidCollector(CollectionScheduleListenerFactory scheduleListenerFactory, NetworkInfo networkInfo) {
        super(scheduleListenerFactory);
        this.networkInfo = networkInfo;
    }

    @Override
    public CollectedData getCollectedData() throws CollectorException {
        // The value is read fresh on each collection and passed on unchanged.
        String bssid = networkInfo.getWiFiBssid();

        final SotiDataBuffer data = new SotiDataBuffer();
        // Writes the time little-endian, then the string. Any IOException from the string write is
        // rethrown as a CollectorException.
        DataCollectionUtils.serializeTimeAndString(bssid, data);
        return new CollectedData(CollectedItemType.COLLECTION_TYPE_STRING, data);
    }
}
