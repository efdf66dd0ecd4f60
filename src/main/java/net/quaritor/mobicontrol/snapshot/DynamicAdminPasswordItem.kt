/*
 * Reports, as a boolean under DynamicAdminPasswordUsed, whether the stored dynamic admin password
 * has been used. It is excluded from partial snapshots.
 */
package net.quaritor.mobicontrol.snapshot

import com.google.inject.Inject

import net.quaritor.mobicontrol.admin.AdminModeManager
import net.quaritor.mobicontrol.admin.AdminModeStorage
import net.quaritor.mobicontrol.util.KeyValueString

class DynamicAdminPasswordItem @Inject constructor(
    private val adminModeStorage: AdminModeStorage,
    private val adminModeManager: AdminModeManager,
) : SnapshotItem() {
    /**
     * When AdminModeManager reports no dynamic password configured, nothing is added, so the key
     * is absent rather than false.
     */
    override fun add(items: KeyValueString) {
        if (adminModeManager.isDynamicAdminPasswordConfigured) {
            items.addBoolean(KEY, adminModeStorage.dynamicAdminPasswordUsed)
        }
    }

    override fun getName(): String = NAME

    override fun getKeys(): Set<String> = setOf(KEY)

    companion object {
        private const val NAME = "DynamicAdminPassword"
        private const val KEY = "DynamicAdminPasswordUsed"
    }

    override fun isNeededForPartialSnapshot(): Boolean = false
}
