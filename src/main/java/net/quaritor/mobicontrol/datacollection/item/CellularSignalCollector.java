/*
 * Reports the cellular signal strength as an int after a timestamp, tagged INT. Negative readings
 * are raised to zero before they are written.
 */
package net.quaritor.mobicontrol.datacollection.item;

import com.google.inject.Inject;

import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.mobicontrol.datacollection.CollectedData;
import net.quaritor.mobicontrol.datacollection.CollectedItemType;
import net.quaritor.mobicontrol.datacollection.CollectionScheduleListenerFactory;
import net.quaritor.mobicontrol.datacollection.Collector;
import net.quaritor.mobicontrol.datacollection.CollectorException;
import net.quaritor.mobicontrol.hardware.SignalStrengthInfo;

/**
 * Collects cellular signal strength.
 */
public class CellularSignalCollector extends Collector {

    /**
     * A negative id places this among the system collectors in CollectorFactory.
     */
    public static final int ID = -11;

    private final SignalStrengthInfo signalStrengthInfo;

    @Inject
    public CellularSignalCollector(CollectionScheduleListenerFactory scheduleListenerFactory, SignalStrengthInfo signalStrengthInfo) {
        super(scheduleListenerFactory);
        this.signalStrengthInfo = signalStrengthInfo;
    }

    @Override
    public CollectedData getCollectedData() throws CollectorException {
        // The raw reading may be negative. Only the clamped value below reaches the buffer.
        final int signalStrength = signalStrengthInfo.getSignalStrength();

        final SotiDataBuffer data = new SotiDataBuffer();
        // Math.max keeps the value at zero or above. For example, -1 becomes 0 and 25 stays 25.
        // The time and the int are both written little-endian.
        DataCollectionUtils.serializeTimeAndInt(Math.max(signalStrength, 0), data);
        // The INT tag matches the 4-byte value written after the 8-byte time.
        return new CollectedData(CollectedItemType.COLLECTION_TYPE_INT, data);
    }
}
