/*
 * Reports the Wi-Fi signal strength as a timestamped integer item. The network info supplies the
 * RSSI, which is written with the current time into a new buffer tagged as an integer.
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
 * The class will collect RSSI level for WIFI network, serialize it into byte buffer and return it as CollectedData.
 */
public class RssiCollector extends Collector {
    public static final int ID = -8;
    private final NetworkInfo networkInfo;

    @Inject
    public RssiCollector(CollectionScheduleListenerFactory collectionScheduleListenerFactory, final NetworkInfo networkInfo) {
        super(collectionScheduleListenerFactory);
        this.networkInfo = networkInfo;
    }

    @Override
    public CollectedData getCollectedData() throws CollectorException {
        // Read once per collection and serialized without any range check, so whatever value the
        // network info returns is reported.
        final int rssi = networkInfo.getWiFiRssi();
        SotiDataBuffer sotiDataBuffer = new SotiDataBuffer();
        DataCollectionUtils.serializeTimeAndInt(rssi, sotiDataBuffer);
        return new CollectedData(CollectedItemType.COLLECTION_TYPE_INT, sotiDataBuffer);
    }
}
