/*
 * Keeps two companion settings, a companion flag and a management-type integer, in a named
 * preferences storage that the injected provider supplies on first use. Every getter and setter
 * goes through the storage property, which caches the first non-null storage it gets. If the
 * provider returns null, reads give false or null, writes are skipped, and the next access asks
 * the provider again.
 */
package net.quaritor.mobicontrol.companion

import com.google.inject.Inject
import net.quaritor.mobicontrol.util.DeviceStorageProvider
import net.quaritor.mobicontrol.util.PrefsStorage
import net.quaritor.mobicontrol.util.PrefsTransaction

class CompanionPreferences @Inject constructor(private val deviceStorageProvider: DeviceStorageProvider) {

    /**
     * While the cached value is still null, each access calls the provider again.
     */
    private var storage: PrefsStorage? = null
        get() {
            if (field == null) {
                field = deviceStorageProvider.getStorage(PREFS_NAME)
            }
            return field
        }

    val isCompanionApp: Boolean
        get() = storage != null && storage!!.getBoolean(IS_COMPANION, false)

    val managementType: Int?
        get() {
            if (storage != null) {
                // Gives -1 when storage exists but no type was ever stored; null means storage
                // could not be obtained.
                return storage!!.getInt(MANAGEMENT_TYPE, DEFAULT_VALUE)
            }
            return null
        }

    fun setCompanionApp(isCompanion: Boolean) {
        if (storage != null) {
            storage!!.applyTransaction(
                Companion.getTransaction()
                    .addBoolean(IS_COMPANION, isCompanion)
            )
        }
    }

    fun setManagementType(managementType: Int?) {
        if (storage != null) {
            // A null type builds no transaction, so null is what reaches applyTransaction.
            val transaction = if (managementType != null) {
                Companion.getTransaction().addInteger(MANAGEMENT_TYPE, managementType)
            } else {
                null
            }
            storage!!.applyTransaction(transaction)
        }
    }

    companion object {

        private val DEFAULT_VALUE = -1
        private val PREFS_NAME = "companion-prefs"
        private val IS_COMPANION = "is_companion"
        private val MANAGEMENT_TYPE = "management_type"

        /**
         * Each setter builds a new transaction here, so no entries carry over from an earlier
         * write.
         */
        private fun getTransaction(): PrefsTransaction = PrefsTransaction(false)
    }
}
