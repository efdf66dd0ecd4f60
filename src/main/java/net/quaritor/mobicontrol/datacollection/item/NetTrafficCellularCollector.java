/*
 * Cellular variant of the traffic collector. It chooses roaming or local from the telephony state
 * each time the base class asks for the interface type, which happens at start and at every
 * collection. A roaming change between those calls switches the type used.
 */
package net.quaritor.mobicontrol.datacollection.item;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.datacollection.TransactionCollectionScheduleListenerFactory;
import net.quaritor.mobicontrol.datacollection.item.traffic.NetworkTrafficProcessMonitor;
import net.quaritor.mobicontrol.datacollection.item.traffic.helpers.NetworkInterfaceType;
import net.quaritor.mobicontrol.hardware.TelephonyInfo;

/**
 * Collects Cellular traffic usages
 *
 */
public class NetTrafficCellularCollector extends NetTrafficCollector {

    public static final int ID = -16;

    private final TelephonyInfo telephonyInfo;

    @Inject
    public NetTrafficCellularCollector(
            final NetworkTrafficProcessMonitor processMonitor,
            final TransactionCollectionScheduleListenerFactory collectionScheduleListenerFactory,
            final TelephonyInfo telephonyInfo) {
        super(processMonitor, collectionScheduleListenerFactory);

        this.telephonyInfo = telephonyInfo;
    }

    @Override
    public NetworkInterfaceType getNetworkType() {
        // Roaming gives CELLULAR_ROAMING; otherwise the type is CELLULAR_LOCAL.
        return telephonyInfo.isInRoaming() ? NetworkInterfaceType.CELLULAR_ROAMING : NetworkInterfaceType.CELLULAR_LOCAL;
    }

}
