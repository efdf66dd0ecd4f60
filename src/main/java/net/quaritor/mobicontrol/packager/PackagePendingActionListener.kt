/*
 * Tells InstallationStatusNotifier that the named package is waiting on the user whenever the
 * pending-action callback fires.
 */
package net.quaritor.mobicontrol.packager

import net.quaritor.mobicontrol.appcontrol.PendingActionListener
import net.quaritor.mobicontrol.installconfig.InstallationStatus
import net.quaritor.mobicontrol.installconfig.InstallationStatusNotifier
import net.quaritor.mobicontrol.installconfig.InstallationType

class PackagePendingActionListener(private val installationStatusNotifier: InstallationStatusNotifier,
                                   private val packageDescriptorName: String) : PendingActionListener {

    /**
     * Each call sends one PENDING_USER_ACTION notice for the name given at construction, with no
     * deduplication across repeated calls.
     */
    override fun onPendingAction() {
        installationStatusNotifier.send(InstallationType.PACKAGE, packageDescriptorName, InstallationStatus.PENDING_USER_ACTION)
    }

}
