/*
 * Reports the battery level as one byte after a timestamp, tagged BYTE. When the battery info
 * reports no data, collection fails with a CollectorException instead of writing a level.
 */
package net.quaritor.mobicontrol.datacollection.item;

import com.google.inject.Inject;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.CollectedData;
import net.quaritor.mobicontrol.datacollection.CollectedItemType;
import net.quaritor.mobicontrol.datacollection.CollectionScheduleListenerFactory;
import net.quaritor.mobicontrol.datacollection.Collector;
import net.quaritor.mobicontrol.datacollection.CollectorException;
import net.quaritor.mobicontrol.hardware.BatteryInfo;

/**
 * Battery item manager.
 */
public class BatteryCollector extends Collector {

    /**
     * The id is negative, which CollectorFactory treats as a system collector.
     */
    public static final int ID = -1;
    private final BatteryInfo batteryInfo;

    @Inject
    public BatteryCollector(CollectionScheduleListenerFactory scheduleListenerFactory, BatteryInfo batteryInfo) {
        super(scheduleListenerFactory);
        this.batteryInfo = batteryInfo;
    }

    @Override
    public CollectedData getCollectedData() throws CollectorException {
        // Availability is checked before the buffer is created, so a failed collection produces no
        // partial data.
        if (!batteryInfo.isBatteryInfoAvailable()) {
            throw new CollectorException("No battery data is available.");
        }
        final SotiDataBuffer data = new SotiDataBuffer();
        // Only the time goes through the little-endian conversion. The level is a single byte, so
        // byte order does not apply to it.
        DataCollectionUtils.serializeTimeAndByte(batteryInfo.getLevel(), data);

        // The BYTE tag matches the single value byte written after the 8-byte time.
        return new CollectedData(CollectedItemType.COLLECTION_TYPE_BYTE, data);
    }


}
