/*
 * Reports the current Wi-Fi SSID as a timestamped string item, reading it from the network info at
 * each collection.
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
 * The class will collect SSID information for WIFI network, serialize it into byte buffer and return it as
 * CollectedData.
 */
public class SSIDCollector extends Collector {
    public static final int ID = -7;
    private final NetworkInfo networkInfo;

    @Inject
    public SSIDCollector(CollectionScheduleListenerFactory collectionScheduleListenerFactory, final NetworkInfo networkInfo) {
        super(collectionScheduleListenerFactory);
        this.networkInfo = networkInfo;
    }

    @Override
    public CollectedData getCollectedData() throws CollectorException {
        final String ssid = networkInfo.getWiFiSsid();

        SotiDataBuffer sotiDataBuffer = new SotiDataBuffer();
        // A null SSID is written as the empty string, so serialization always receives a value. A
        // missing SSID and an empty one therefore produce the same output.
        DataCollectionUtils.serializeTimeAndString(ssid == null ? "" : ssid, sotiDataBuffer);
        return new CollectedData(CollectedItemType.COLLECTION_TYPE_STRING, sotiDataBuffer);
    }

}
