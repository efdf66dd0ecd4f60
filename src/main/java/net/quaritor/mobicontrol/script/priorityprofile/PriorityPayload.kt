/*
 * Payload entry of a priority configuration, stored as PAYLOAD data with its own record id and set
 * of payload ids. The convenience constructor needs a non-null record id, while the data
 * constructor accepts data whose record id is null.
 */
package net.quaritor.mobicontrol.script.priorityprofile

import net.quaritor.mobicontrol.installconfig.InstallationType
import net.quaritor.mobicontrol.preconditions.Preconditions

class PriorityPayload : PriorityInstallable {
    constructor(data: PriorityInstallableData, blockedBy: Set<PriorityInstallable>)
            : super(data, blockedBy)

    constructor(
        recordId: String,
        payloadIds: Set<String>,
        priority: Double = Double.MAX_VALUE,
        isBlocker: Boolean = false,
        blockedByIndexes: List<Int> = emptyList(),
        blockedBy: Set<PriorityInstallable> = emptySet()
    ) : this(
        PriorityInstallableData(
            recordId,
            InstallationType.PAYLOAD,
            payloadIds,
            priority,
            isBlocker,
            blockedByIndexes
        ), blockedBy
    )

    /**
     * Calls Preconditions.fail when the record id is null, which can only come from the data
     * constructor, before returning the id as a String.
     */
    fun getRecordId(): String {
        if (data.recordId == null) {
            Preconditions.fail("recordId for payload must not be null")
        }
        return data.recordId.toString()
    }
}
