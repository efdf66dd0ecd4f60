/*
 * Holds one installable's per-id installation statuses and its dependencies. It folds those
 * statuses into the single status, completion and blocking checks that the priority installer
 * decides on. Statuses start as UNDEFINED for every id and change only through the update methods.
 * Equality and hashing use data alone.
 */
package net.quaritor.mobicontrol.script.priorityprofile

import net.quaritor.mobicontrol.installconfig.InstallationStatus
import net.quaritor.mobicontrol.installconfig.InstallationType

/**
 * Represents installable data (e.g. [PriorityPayload]) as well as its current installation
 * status and dependencies ([blockedBy]).
 */
abstract class PriorityInstallable protected constructor(val data: PriorityInstallableData,
                                                         val blockedBy: Set<PriorityInstallable>) {

    companion object {
        /**
         * Marks installables that the installer still reaches after a blocker has failed.
         */
        const val NO_PRIORITY = Double.MAX_VALUE
    }

    val ids: Set<String>
        get() = data.ids

    val type: InstallationType
        get() = data.type

    val priority: Double
        get() = data.priority

    val isBlocker: Boolean
        get() = data.isBlocker

    /**
     * Seeded with UNDEFINED for each id of data at construction.
     */
    private var statusMap: MutableMap<String, InstallationStatus?> =
        ids.associateWithTo(mutableMapOf<String, InstallationStatus?>()) { InstallationStatus.UNDEFINED }

    val status: InstallationStatus
        get() {

            var hasUndefined = false
            var hasSuccessWaitUntilRestart = false
            var hasPendingUserAction = false
            var hasDeferred = false

            statusMap.values.forEach { status ->
                when {
                    // Any failed id wins at once; otherwise the precedence is UNDEFINED, then
                    // SUCCESS_WAIT_UNTIL_RESTART, PENDING_USER_ACTION, DEFERRED, and SUCCESS last.
                    // For example, {SUCCESS, DEFERRED} gives DEFERRED, and with no ids or only
                    // SUCCESS or null values the result is SUCCESS.
                    status === InstallationStatus.FAILURE -> return InstallationStatus.FAILURE
                    status === InstallationStatus.UNDEFINED -> hasUndefined = true
                    status === InstallationStatus.PENDING_USER_ACTION -> hasPendingUserAction = true
                    status === InstallationStatus.DEFERRED -> hasDeferred = true
                    status === InstallationStatus.SUCCESS_WAIT_UNTIL_RESTART -> hasSuccessWaitUntilRestart = true
                    else -> {
                        //continue
                    }
                }
            }

            return when {
                hasUndefined -> InstallationStatus.UNDEFINED
                hasSuccessWaitUntilRestart -> InstallationStatus.SUCCESS_WAIT_UNTIL_RESTART
                hasPendingUserAction -> InstallationStatus.PENDING_USER_ACTION
                hasDeferred -> InstallationStatus.DEFERRED
                else -> InstallationStatus.SUCCESS
            }
        }

    /**
     * SUCCESS_WAIT_UNTIL_RESTART, pending and deferred states count as unfinished, so a bucket
     * holding them does not advance until resetNeedsRestartStatus or a later status update changes
     * them.
     */
    val isComplete: Boolean
        get() = status === InstallationStatus.SUCCESS || status === InstallationStatus.FAILURE

    /**
     * Only an UNDEFINED dependency blocks; a pending, deferred or failed one does not, and
     * failures are handled by hasFailedDependency.
     */
    val isInstallationBlocked: Boolean
        get() = blockedBy.find { installable -> installable.status === InstallationStatus.UNDEFINED } != null

    val hasFailedDependency: Boolean
        get() = blockedBy.find { installable -> installable.status === InstallationStatus.FAILURE } != null

    fun updateInstallationStatus(id: String, status: InstallationStatus) {
        statusMap[id] = status
    }

    fun updateInstallationStatus(status: InstallationStatus) {
        ids.forEach { id -> updateInstallationStatus(id, status) }
    }

    fun matchesTypeAndId(type: InstallationType, id: String): Boolean {
        return this.type === type && statusMap.containsKey(id)
    }

    fun requiresStatusUpdate(id: String): Boolean {

        val status = statusMap[id]

        return status === InstallationStatus.UNDEFINED ||
                status === InstallationStatus.PENDING_USER_ACTION ||
                status === InstallationStatus.DEFERRED
    }

    fun hasPendingActionOrDeferredStatus(): Boolean {
        // Reads only the first id, and throws NoSuchElementException when ids is empty.
        val id = ids.iterator().next()

        return statusMap[id] === InstallationStatus.PENDING_USER_ACTION
                || statusMap[id] === InstallationStatus.DEFERRED
    }

    fun resetNeedsRestartStatus() {
        ids.forEach { id ->
            if (statusMap[id] === InstallationStatus.SUCCESS_WAIT_UNTIL_RESTART) {
                statusMap[id] = InstallationStatus.SUCCESS
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        if (other !is PriorityInstallable)
            return false

        // Requires the same concrete subclass and ignores statuses and blockedBy, so sets of
        // installables compare by data only.
        if (other.javaClass != this.javaClass)
            return false

        if (data != other.data) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        return data.hashCode()
    }
}
