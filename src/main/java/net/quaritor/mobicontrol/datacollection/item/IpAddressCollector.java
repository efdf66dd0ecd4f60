/*
 * Reports the device IP address as a timestamped string item. Each collection asks the network
 * info for the address at index 0, writes it with the time into a new buffer, and returns it
 * tagged as a string.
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
 * The class will collect IP address information, serialize it into byte buffer and return it as
 * CollectedData.
 */
public class IpAddressCollector extends Collector {

    public static final int ID = -9;
    private final NetworkInfo networkInfo;

    @Inject
    public IpAddressCollector(CollectionScheduleListenerFactory collectionScheduleListenerFactory, final NetworkInfo networkInfo) {
        super(collectionScheduleListenerFactory);
        this.networkInfo = networkInfo;
    }

    @Override
    public CollectedData getCollectedData() throws CollectorException {
        // Index 0 is the only index this collector queries.
        final String ipAddress = networkInfo.getIpAddress(0);

        // A new buffer per call keeps one collection's bytes out of the next.
        SotiDataBuffer sotiDataBuffer = new SotiDataBuffer();
        DataCollectionUtils.serializeTimeAndString(ipAddress, sotiDataBuffer);
        return new CollectedData(CollectedItemType.COLLECTION_TYPE_STRING, sotiDataBuffer);
    }
}
