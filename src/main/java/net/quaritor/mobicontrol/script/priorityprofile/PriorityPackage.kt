/*
 * Package entry of a priority configuration. The convenience constructor builds its data with a
 * null record id, the PACKAGE type, and the single file name as its id set. Unless given, priority
 * is Double.MAX_VALUE, it is not a blocker, and it has no blockers.
 */
package net.quaritor.mobicontrol.script.priorityprofile

import net.quaritor.mobicontrol.installconfig.InstallationType

class PriorityPackage : PriorityInstallable {
    constructor(data: PriorityInstallableData, blockedBy: Set<PriorityInstallable>)
            : super(data, blockedBy)

    constructor(
        filename: String,
        priority: Double = Double.MAX_VALUE,
        isBlocker: Boolean = false,
        blockedByIndexes: List<Int> = emptyList(),
        blockedBy: Set<PriorityInstallable> = emptySet()
    ) : this(
        PriorityInstallableData(
            null,
            InstallationType.PACKAGE,
            setOf(filename),
            priority,
            isBlocker,
            blockedByIndexes
        ),
        blockedBy
    )
}
