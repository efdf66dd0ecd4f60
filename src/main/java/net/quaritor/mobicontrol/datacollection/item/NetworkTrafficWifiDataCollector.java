/*
 * Wi-Fi variant of the traffic collector. The interface type is a constant, so the monitoring
 * started by the base class and every usage collection target the same WIFI type.
 */
package net.quaritor.mobicontrol.datacollection.item;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.datacollection.TransactionCollectionScheduleListenerFactory;
import net.quaritor.mobicontrol.datacollection.item.traffic.NetworkTrafficProcessMonitor;
import net.quaritor.mobicontrol.datacollection.item.traffic.helpers.NetworkInterfaceType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link NetworkTrafficWifiDataCollector} collects
 * Wifi network received / transmitted data
 */
public class NetworkTrafficWifiDataCollector extends NetTrafficCollector {
    private static final Logger LOGGER = LoggerFactory.getLogger(NetworkTrafficWifiDataCollector.class);
    public static final int ID = -15;
    /**
     * Fixed for the collector's lifetime, unlike the cellular variant, which re-reads roaming
     * state.
     */
    private static final NetworkInterfaceType TYPE = NetworkInterfaceType.WIFI;

    @Inject
    public NetworkTrafficWifiDataCollector(NetworkTrafficProcessMonitor networkTrafficProcessMonitor,
										  TransactionCollectionScheduleListenerFactory collectionScheduleListenerFactory) {
        super(networkTrafficProcessMonitor, collectionScheduleListenerFactory);
    }

    @Override
    public NetworkInterfaceType getNetworkType() {
        // Logs on every call, which happens at start and at each collection.
        LOGGER.debug("type: {}", TYPE);
        return TYPE;
    }
}
