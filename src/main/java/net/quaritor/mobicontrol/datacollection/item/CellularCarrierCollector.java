/*
 * Reports the current cellular carrier name as a string after a timestamp, tagged STRING. The name
 * is read from telephony info on each collection, and an IOException from the buffer surfaces as a
 * CollectorException.
 */
package net.quaritor.mobicontrol.datacollection.item;

import com.google.inject.Inject;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.CollectedData;
import net.quaritor.mobicontrol.datacollection.CollectedItemType;
import net.quaritor.mobicontrol.datacollection.CollectionScheduleListenerFactory;
import net.quaritor.mobicontrol.datacollection.Collector;
import net.quaritor.mobicontrol.datacollection.CollectorException;
import net.quaritor.mobicontrol.hardware.TelephonyInfo;

/**
 * Collects cellular carrier.
 */
public class CellularCarrierCollector extends Collector {

    /**
     * The id is negative, so this counts as a system collector in CollectorFactory's lookup.
     */
    public static final int ID = -10;

    private final TelephonyInfo telephonyInfo;

    @Inject
    public CellularCarrierCollector(CollectionScheduleListenerFactory scheduleListenerFactory, TelephonyInfo telephonyInfo) {
        super(scheduleListenerFactory);
        this.telephonyInfo = telephonyInfo;
    }

    @Override
    public CollectedData getCollectedData() throws CollectorException {
        // The carrier name is passed to serialization unchanged, with no substitution for a
        // missing value.
        final String carrierName = telephonyInfo.getCurrentCarrier();

        final SotiDataBuffer data = new SotiDataBuffer();
        // The time is forced to little-endian; the string is written with the buffer's own
        // settings.
        DataCollectionUtils.serializeTimeAndString(carrierName, data);
        return new CollectedData(CollectedItemType.COLLECTION_TYPE_STRING, data);
    }
}
