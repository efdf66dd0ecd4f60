/*
 * Collects one IMEI record per modem slot and joins the records with pipes under the name IMEIS.
 * Each record comes from its own KeyValueString rendered with asColonString. Whether the item goes
 * into partial snapshots depends on the server version read from ServerVersionPreference, compared
 * against 2025.0.
 */
package net.quaritor.mobicontrol.snapshot

import com.google.inject.Inject

import net.quaritor.mobicontrol.hardware.CellularId
import net.quaritor.mobicontrol.hardware.TelephonyInfo
import net.quaritor.mobicontrol.remotecontrol.ServerVersionPreference
import net.quaritor.mobicontrol.util.KeyValueString
import net.quaritor.mobicontrol.version.Version

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ImeiListItem @Inject constructor(
    private var cellularId: CellularId,
    private var telephonyInfo: TelephonyInfo,
    private val serverVersionPreference: ServerVersionPreference
) : SnapshotItem() {

    companion object {
        private const val NAME = "IMEIS"

        private const val SIM_SLOT_INDEX_KEY = "SimSlotIndex"
        private const val SLOT_IMEI_KEY = "IMEI"
        private val REQUIRED_SERVER_VERSION = Version.of(2025, 0)

        private val LOGGER: Logger = LoggerFactory.getLogger(ImeiListItem::class.java)
    }

    /**
     * Slots run from 0 to modemCount - 1, and a pipe goes before every record except the first.
     * Three modems give "r0|r1|r2", and a modem count of 0 gives an empty string.
     */
    override fun add(items: KeyValueString) {
        val imeiList = StringBuilder()
        val modemCount = telephonyInfo.modemCount
        for (count in 0 until modemCount) {
            if (count != 0) imeiList.append("|")
            imeiList.append(getKeyValueStr(KeyValueString(), count))
        }
        items.addString(name, imeiList.toString())
    }

    override fun isNeededForPartialSnapshot(): Boolean {
        return isRequiredInPartialSnapshot()
    }

    /**
     * A slot with a null or empty IMEI still yields a record, rendered from the untouched
     * KeyValueString, so its position in the pipe list is kept. For a slot that has an IMEI,
     * getImei is called twice.
     */
    private fun getKeyValueStr(kvs: KeyValueString, count: Int): String {
        if (!cellularId.getImei(count).isNullOrEmpty()) {
            kvs.addString(SIM_SLOT_INDEX_KEY, count.toString())
            kvs.addString(SLOT_IMEI_KEY, cellularId.getImei(count))
        }
        return kvs.asColonString()
    }

    override fun getName(): String = NAME

    // Only servers at or above the required version expect IMEIs in a partial snapshot.
    private fun isRequiredInPartialSnapshot() =
        Version.fromString(serverVersionPreference.readVersion(), "\\.")
            .greaterOrEqual(REQUIRED_SERVER_VERSION)
}
