/*
 * Keeps a per-key failure counter in the preference storage that deviceStorageProvider returns for
 * REBOOT_DETECTION_PREFERENCES, so that resuming after a reboot can be refused once a failure has
 * been recorded. incrementCounter reads the stored count and writes it back plus one, and
 * resetFailedDetectionState writes zero. isRebootSafe compares the stored count against the limit
 * of 1, so a single increment without a later reset makes it report false.
 */
package net.quaritor.mobicontrol.script.schedule

import com.google.inject.Inject
import net.quaritor.mobicontrol.util.DeviceStorageProvider
import net.quaritor.mobicontrol.util.PrefsStorage
import net.quaritor.mobicontrol.util.PrefsTransaction
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * On-reboot restriction is added to avoid crash in loop when resuming script after reboot
 */
class OnRebootScheduleFailureTracker
@Inject
constructor(private val deviceStorageProvider: DeviceStorageProvider) {

    private val MAXIMUM_ALLOWED_REBOOT_DETECTION_CRASH_NUMBER = 1

    private val REBOOT_DETECTION_PREFERENCES = "reboot_detection"

    private val LOGGER: Logger = LoggerFactory.getLogger(OnRebootScheduleFailureTracker::class.java)

    private var preferences: PrefsStorage = deviceStorageProvider.getStorage(REBOOT_DETECTION_PREFERENCES)

    fun resetFailedDetectionState(key: String) {
        LOGGER.debug("Resetting reboot counter to 0")
        updateDetectionCounter(key, 0)
    }

    fun incrementCounter(key: String) {
        val currentValue = readDetectionCounter(key)
        val newValue = currentValue + 1

        LOGGER.debug("incrementRebootCounter: scriptFile {}, currentValue {}, newValue {}", key, currentValue, newValue)
        updateDetectionCounter(key,newValue)
    }

    fun isRebootSafe(key: String): Boolean {
        // A key that was never written reads as 0, so it counts as safe.
        val currentValue = preferences.getInt(key, 0)
        LOGGER.debug("isRebootSafe: currentValue {}", currentValue)
        // Example: a counter of 0 gives 0 < 1, which is true. After one incrementCounter the
        // counter is 1, and this returns false until the key is reset.
        return currentValue < MAXIMUM_ALLOWED_REBOOT_DETECTION_CRASH_NUMBER
    }

    private fun updateDetectionCounter(key: String, value: Int) {
        preferences.applyTransaction(PrefsTransaction(false).addInteger(key, value))
    }

    private fun readDetectionCounter(key: String): Int {
        return preferences.getInt(key, 0)
    }
}
