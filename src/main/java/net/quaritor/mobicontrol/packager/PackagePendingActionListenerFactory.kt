/*
 * Builds listeners that all share one injected notifier and differ only in the package name they
 * report.
 */
package net.quaritor.mobicontrol.packager

import javax.inject.Inject
import net.quaritor.mobicontrol.installconfig.InstallationStatusNotifier

class PackagePendingActionListenerFactory @Inject constructor(val installationStatusNotifier: InstallationStatusNotifier) {

    fun create(packageDescriptorName: String): PackagePendingActionListener {
        return PackagePendingActionListener(installationStatusNotifier, packageDescriptorName)
    }

}
