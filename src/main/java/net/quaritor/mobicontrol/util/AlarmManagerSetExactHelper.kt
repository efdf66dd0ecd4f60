package net.quaritor.mobicontrol.util

/**
 * Helper for android AlarmManager#setExact feature.
 */
interface AlarmManagerSetExactHelper {

    /**
     * Returns boolean whether android system is capable of scheduling exact alarms.
     *
     * @return boolean returns <code>true</code> if alarms can be scheduled with exact timing otherwise returns <code>false</code>
     */
    fun canScheduleExactAlarms(): Boolean
}
