/*
 * Collects the battery temperature as a timestamped integer sample for the data collection
 * framework. When BatteryInfo reports no data available, collection fails with CollectorException
 * instead of producing a value.
 */
package net.quaritor.mobicontrol.datacollection.item

import com.google.inject.Inject
import net.quaritor.comm.misc.SotiDataBuffer
import net.quaritor.mobicontrol.datacollection.CollectedData
import net.quaritor.mobicontrol.datacollection.CollectedItemType
import net.quaritor.mobicontrol.datacollection.CollectionScheduleListenerFactory
import net.quaritor.mobicontrol.datacollection.Collector
import net.quaritor.mobicontrol.datacollection.CollectorException
import net.quaritor.mobicontrol.hardware.BatteryInfo

class BatteryTemperatureCollector @Inject constructor(
    collectionScheduleListenerFactory: CollectionScheduleListenerFactory?,
    private val batteryInfo: BatteryInfo
) : Collector(collectionScheduleListenerFactory) {
    @Throws(CollectorException::class)
    override fun getCollectedData(): CollectedData {
        if (!batteryInfo.isBatteryInfoAvailable) {
            throw CollectorException("No battery temperature data is available.")
        }

        val data: SotiDataBuffer = SotiDataBuffer()
        // The raw reading is divided by 10 before being serialized with the time, so a reading of
        // 253 is stored as 25.
        DataCollectionUtils.serializeTimeAndInt(batteryInfo.temperature / TEMPERATURE_CONST, data)
        return CollectedData(CollectedItemType.COLLECTION_TYPE_INT, data)
    }

    companion object {
        /**
         * Divisor applied to every raw temperature reading.
         */
        private const val TEMPERATURE_CONST = 10
    }
}
