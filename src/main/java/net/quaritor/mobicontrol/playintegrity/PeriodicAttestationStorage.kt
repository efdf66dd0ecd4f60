/*
 * Stores the periodic attestation settings through SettingsStorage. The frequency code lives under
 * the DeviceFeature section, and the last run time and retry count live under the PlayIntegrity
 * section. Every reader returns 0 when its value is unset. The frequency code is turned into hours
 * through a fixed table. wipe writes 0 back to all three values.
 */
package net.quaritor.mobicontrol.playintegrity

import com.google.inject.Inject
import net.quaritor.mobicontrol.settings.SettingsStorage
import net.quaritor.mobicontrol.settings.StorageKey
import net.quaritor.mobicontrol.settings.StorageValue

class PeriodicAttestationStorage @Inject constructor(private var settingsStorage: SettingsStorage) {
    /**
     * An unset frequency reads as 0, so attestation counts as enabled by default.
     */
    fun isEnabled(): Boolean {
        // Frequency value 3 turns periodic attestation off
        return settingsStorage.getValue(FREQUENCY_STORAGE_KEY).integer.or(0) != 3
    }

    fun getExecutionFrequencyInHours(): Long {
        // Codes 0, 1 and 2 give 24, 1 and 2 hours. Any other code, including 3, falls back to 24,
        // so the hours alone don't show whether attestation is off.
        return mapGeneratedEnumToHours[getExecutionFrequencyEnum()] ?: 24
    }

    fun setExecutionFrequencyEnum(enumValue: Int) {
        settingsStorage.setValue(FREQUENCY_STORAGE_KEY, StorageValue.fromInt(enumValue))
    }

    fun getExecutionFrequencyEnum(): Int {
        return settingsStorage.getValue(FREQUENCY_STORAGE_KEY).integer.or(0)
    }

    fun getLastExecutedTimeMillis(): Long {
        return settingsStorage.getValue(LAST_EXECUTED_STORAGE_KEY).long.or(0L)
    }

    fun setLastExecutedTimeMillis(time: Long) {
        settingsStorage.setValue(LAST_EXECUTED_STORAGE_KEY, StorageValue.fromLong(time))
    }

    fun setRetryCount(retryCount: Int) {
        settingsStorage.setValue(RETRY_COUNT_STORAGE_KEY, StorageValue.fromInt(retryCount))
    }

    fun getRetryCount(): Int {
        return settingsStorage.getValue(RETRY_COUNT_STORAGE_KEY).integer.or(0)
    }

    fun wipe() {
        setLastExecutedTimeMillis(0L)
        setRetryCount(0)
        // Writing 0 here re-enables attestation at the 24-hour interval rather than leaving it
        // off.
        setExecutionFrequencyEnum(0)
    }

    companion object {
        private const val PLAY_INTEGRITY_SECTION = "PlayIntegrity"
        private const val DEVICE_FEATURE_SECTION = "DeviceFeature"
        private const val LAST_EXECUTED = "LastExecuted"
        private const val RETRY_COUNT = "RetryCount"
        private val LAST_EXECUTED_STORAGE_KEY = StorageKey.forSectionAndKey(PLAY_INTEGRITY_SECTION, LAST_EXECUTED)
        private val RETRY_COUNT_STORAGE_KEY = StorageKey.forSectionAndKey(PLAY_INTEGRITY_SECTION, RETRY_COUNT)
        private val FREQUENCY_STORAGE_KEY = StorageKey.forSectionAndKey(DEVICE_FEATURE_SECTION, "AttestationFrequency")
        private val mapGeneratedEnumToHours = mapOf(
            0 to 24L,
            1 to 1L,
            2 to 2L
        )
    }
}
