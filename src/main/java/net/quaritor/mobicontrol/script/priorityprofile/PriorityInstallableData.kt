/*
 * Holds one parsed priority-profile entry: its kind, identifiers, priority, blocker flag and
 * blocked-by indexes.
 */
package net.quaritor.mobicontrol.script.priorityprofile

import net.quaritor.mobicontrol.installconfig.InstallationType

data class PriorityInstallableData(
    val recordId: String?,
    val type: InstallationType,
    val ids: Set<String>,
    val priority: Double,
    val isBlocker: Boolean,
    val blockedByIndexes: List<Int>
) {
}
