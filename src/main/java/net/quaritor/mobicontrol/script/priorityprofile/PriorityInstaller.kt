/*
 * Contract for installing a single priority installable.
 */
package net.quaritor.mobicontrol.script.priorityprofile

interface PriorityInstaller {
    fun install(installable: PriorityInstallable)
}
