package net.quaritor.mobicontrol.workmanager

/**
 * Outcome reported by a unit of work. Only RETRY asks for it to be run again.
 */
enum class WorkResult {

    /**
     * Work was executed successfully.
     */
    SUCCESS,

    /**
     * Work failed, no retry.
     */
    FAILURE,

    /**
     * Work failed, retry.
     */
    RETRY
}
