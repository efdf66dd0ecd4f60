/*
 * Reports the integer stored in settings section MdmPlugin under MdmPluginInstallReceived, which
 * is also the item name, and uses 0 when no integer is stored. FALSE and TRUE name the values 0
 * and 1. The item is excluded from partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot

import javax.inject.Inject

import net.quaritor.mobicontrol.settings.SettingsStorage
import net.quaritor.mobicontrol.settings.StorageKey
import net.quaritor.mobicontrol.util.KeyValueString

class NewMdmPluginInstallCmdReceived @Inject constructor(val storage: SettingsStorage) : SnapshotItem() {

    companion object {
        const val FALSE: Int = 0
        const val TRUE: Int = 1
        const val SECTION = "MdmPlugin"
    }

    override fun add(items: KeyValueString) {
        items.addInt(
            name,
            storage.getValue(StorageKey.forSectionAndKey(SECTION, name)).integer.or(0)
        )
    }

    override fun getName(): String {
        return "MdmPluginInstallReceived"
    }

    override fun isNeededForPartialSnapshot(): Boolean {
        return false
    }

}
