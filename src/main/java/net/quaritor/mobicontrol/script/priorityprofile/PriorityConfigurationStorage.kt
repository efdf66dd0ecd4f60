package net.quaritor.mobicontrol.script.priorityprofile

import com.google.inject.Inject
import net.quaritor.mobicontrol.installconfig.InstallationStatus
import net.quaritor.mobicontrol.script.RecordModeStorage
import net.quaritor.mobicontrol.util.DeviceStorageProvider
import net.quaritor.mobicontrol.util.PrefsStorage
import net.quaritor.mobicontrol.util.PrefsTransaction
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Storage utility for persisting the PriorityConfiguration installation state.
 */
class PriorityConfigurationStorage @Inject constructor(private val recordModeStorage: RecordModeStorage,
                                                       private val prefsStorage: PriorityInstallationStatusStorage) {

    companion object {

        private const val PREFERENCE_NAME = "PriorityProfilePref"
        private const val CONFIGURATION_ID = "ConfigurationId"
        private const val FAILED_BLOCKER_REPORTED = "FailedBlockerReportedStatus"

        private val LOGGER: Logger = LoggerFactory.getLogger(PriorityConfigurationStorage::class.java)
    }

    /**
     * Updates the PriorityConfiguration ID in the storage
     */
    var currentConfigurationId: String?
        get() = prefsStorage.configurationId
        set(confId) {
            prefsStorage.configurationId = confId
        }

    /**
     * Erases the installation related entries from the storage
     *
     * @param configuration the PriorityConfiguration to be erased from the storage
     */
    fun cleanup(configuration: PriorityInstallationConfiguration) {

        // Only PriorityPayload entries are erased by record id; other installables are skipped.
        configuration.installables.asSequence().filterIsInstance<PriorityPayload>().forEach {
            recordModeStorage.erase(it.getRecordId())
        }

        recordModeStorage.erase(configuration.id)
        // Removes every key in the preference file, including the configuration id and the
        // reported flag, not only the status entries.
        prefsStorage.clearAll()

        LOGGER.debug("Configuration {} and its related payload records were erased", configuration.id)

    }

    /**
     * Updates the [InstallationStatus] for the specified ID
     *
     * @param id the installable ID
     * @param status the installation status to be persisted in storage
     */
    fun updateInstallationStatus(id: String, status: InstallationStatus) {
        prefsStorage.updateInstallationStatus(id, status)
    }

    /**
     * Fetches the stored [InstallationStatus] for the specified ID
     *
     * @param id of the installable
     * @return stored installation status
     */
    fun fetchInstallationStatus(id: String): InstallationStatus? {
        return prefsStorage.fetchInstallationStatus(id)
    }

    /**
     * Provides the reported status of the script failure
     *
     * @return whether the result of the failure has been reported
     */
    val blockerFailureReportedStatus: Boolean
        get() = prefsStorage.fetchBlockerFailureReportedStatus()

    /**
     * Updates the failure reported status of the script failure
     *
     * @param isReported whether the failure has been reported
     */
    fun updateFailedBlockerReportedStatus(isReported: Boolean) {
        prefsStorage.updateFailedBlockerReportedStatus(isReported)
    }

    class PriorityInstallationStatusStorage @Inject constructor(deviceStorageProvider: DeviceStorageProvider) {

        /**
         * A single preference file holds both the fixed keys and the per-installable status
         * entries.
         */
        private var prefsStorage: PrefsStorage = deviceStorageProvider.getStorage(PREFERENCE_NAME)

        /**
         * Updates the PriorityConfiguration ID in the storage
         */
        var configurationId: String?
            get() = prefsStorage.getString(CONFIGURATION_ID, null)
            set(confId) {
                prefsStorage.applyTransaction(
                    PrefsTransaction(false)
                        .addString(CONFIGURATION_ID, confId)
                )
            }

        /**
         * Updates the [InstallationStatus] for the specified ID
         *
         * @param id the installable ID
         * @param status the installation status to be persisted in storage
         */
        fun updateInstallationStatus(id: String, status: InstallationStatus) {
            // The status is stored as its enum ordinal, keyed by the raw installable id in the
            // same file as ConfigurationId. Reordering InstallationStatus changes the meaning of
            // already stored values.
            prefsStorage.applyTransaction(
                PrefsTransaction(false)
                    .addInteger(id, status.ordinal)
            )
        }

        /**
         * Fetches the stored [InstallationStatus] for the specified ID
         *
         * @param id of the installable
         * @return stored installation status
         */
        fun fetchInstallationStatus(id: String): InstallationStatus? {
            // An id that was never written returns null, which is distinct from a stored
            // UNDEFINED. An ordinal outside the current enum also returns null.
            return if (prefsStorage.containsKey(id)) {
                InstallationStatus.values().getOrNull(prefsStorage.getInt(id, InstallationStatus.UNDEFINED.ordinal))
            } else null
        }

        fun clearAll() {
            // Each key is removed in its own transaction.
            prefsStorage.allKeys.forEach { key ->
                prefsStorage.applyTransaction(
                    PrefsTransaction(false)
                        .removeKey(key)
                )
            }
        }

        /**
         * Updates the failure reported status of the script failure
         *
         * @param isReported whether the failure has been reported
         */
        fun updateFailedBlockerReportedStatus(isReported: Boolean) {
            prefsStorage.applyTransaction(
                PrefsTransaction(false)
                    .addBoolean(FAILED_BLOCKER_REPORTED, isReported)
            )
        }

        /**
         * Provides the reported status of the script failure
         *
         * @return whether the result of the failure has been reported
         */
        fun fetchBlockerFailureReportedStatus(): Boolean {
            // Defaults to false when the flag was never written or after clearAll.
            return prefsStorage.getBoolean(FAILED_BLOCKER_REPORTED, false)
        }

    }
}
