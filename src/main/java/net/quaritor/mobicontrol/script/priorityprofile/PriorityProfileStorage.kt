/*
 * Reads the initial and recurrence timeouts of the PriorityProfile section, in milliseconds, from
 * SettingsStorage. Each getter queries storage on every access and yields 300000 when no long
 * value is stored.
 */
package net.quaritor.mobicontrol.script.priorityprofile

import com.google.inject.Inject
import net.quaritor.mobicontrol.settings.BasePayloadStorage
import net.quaritor.mobicontrol.settings.SettingsStorage
import net.quaritor.mobicontrol.settings.StorageKey

/**
 * Storage repository for PriorityProfile timeout configuration.
 */
class PriorityProfileStorage
@Inject
constructor(storage: SettingsStorage) : BasePayloadStorage(SECTION, storage) {

    val initialTimeoutInMillis: Long
        get() = storage.getValue(KEY_INITIAL_TIMEOUT)
            .long
            .or(300000L) // 5 minutes

    val recurrenceTimeoutInMillis: Long
        get() = storage.getValue(KEY_RECURRENCE_TIMEOUT)
            .long
            .or(300000L) // 5 minutes

    companion object {
        const val SECTION = "PriorityProfile"

        // Both keys are built from SECTION, so the inherited clearAll deletes them along with the
        // rest of the section.
        val KEY_INITIAL_TIMEOUT: StorageKey = StorageKey.forSectionAndKey(SECTION, "InitialTimeoutMilliseconds")
        val KEY_RECURRENCE_TIMEOUT: StorageKey = StorageKey.forSectionAndKey(SECTION, "RecurrenceTimeoutMilliseconds")
    }
}
