/*
 * Contributes antivirus scan details to device snapshots under one key. With a stored version, the
 * version, last scan duration and infected-item count are packed into a nested key-value string in
 * piped form; otherwise the key is written empty. Partial snapshots skip it.
 */
package net.quaritor.mobicontrol.shield.scan

import com.google.inject.Inject
import net.quaritor.mobicontrol.snapshot.SnapshotItem
import net.quaritor.mobicontrol.util.KeyValueString

class AntivirusScanDataItem @Inject
constructor(private val scanStorage: ScanStorage) : SnapshotItem() {
    override fun getName(): String = NAME

    override fun getKeys(): Set<String> = setOf(KEY)

    override fun add(items: KeyValueString) {
        addScanData(items)
    }

    private fun addScanData(items: KeyValueString) {
        val antivirusVersion = scanStorage.antivirusVersion
        // Both branches add the key, so consumers see it even before any version is recorded.
        if (antivirusVersion.isPresent) {
            val string = KeyValueString()
            string.addString("Version", antivirusVersion.get())
            string.addString("LastScanDuration", scanStorage.lastScanDuration.toString())
            string.addString("LastScanInfectedItemCount", scanStorage.lastScanInfectedItemsCount.toString())
            items.addString(KEY, string.asPipedString())
        } else {
            items.addString(KEY, "")
        }
    }

    override fun isNeededForPartialSnapshot(): Boolean {
        return false
    }

    companion object {
        private const val NAME = "AntivirusScan"
        private const val KEY = "AntivirusScanData"
    }
}
