/*
 * Reports the current network connection type as a timestamped integer item. Each collection asks
 * the network info for the connection type code, writes it with the time into a new buffer, and
 * returns it tagged as an integer.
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
 * The class will collect current connection type information.
 * serialize it into byte buffer and return it as CollectedData.
 */
public class NetworkConnectionTypeCollector extends Collector {
    public static final int ID = -14;
    private final NetworkInfo networkInfo;

    @Inject
    public NetworkConnectionTypeCollector(CollectionScheduleListenerFactory collectionScheduleListenerFactory, final NetworkInfo networkInfo) {
        super(collectionScheduleListenerFactory);
        this.networkInfo = networkInfo;
    }

    @Override
    public CollectedData getCollectedData() throws CollectorException {
        SotiDataBuffer sotiDataBuffer = new SotiDataBuffer();
        // The code is written as returned; this collector attaches no meaning to its values.
        DataCollectionUtils.serializeTimeAndInt(networkInfo.getConnectionType(), sotiDataBuffer);
        return new CollectedData(CollectedItemType.COLLECTION_TYPE_INT, sotiDataBuffer);
    }
}
