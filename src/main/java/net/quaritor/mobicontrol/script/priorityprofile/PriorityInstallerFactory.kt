/*
 * Chooses the concrete installer for an item by its installation type, passing each one only the
 * collaborators it uses: payloads get the script executor and record-mode storage, and packages
 * get the package handler, environment, file system and descriptor storage. Both share the status
 * notifier. The configuration overload wraps a whole configuration in a
 * PriorityConfigurationInstaller and hands it this factory.
 */
package net.quaritor.mobicontrol.script.priorityprofile

import com.google.inject.Inject
import net.quaritor.mobicontrol.environment.Environment
import net.quaritor.mobicontrol.environment.FileSystem
import net.quaritor.mobicontrol.installconfig.InstallationStatusNotifier
import net.quaritor.mobicontrol.installconfig.InstallationType
import net.quaritor.mobicontrol.packager.ApplyPackagesHandler
import net.quaritor.mobicontrol.packager.PackageDescriptorStorage
import net.quaritor.mobicontrol.script.RecordModeStorage
import net.quaritor.mobicontrol.script.ScriptExecutor

class PriorityInstallerFactory @Inject constructor(
    private val scriptExecutor: ScriptExecutor,
    private val storage: RecordModeStorage,
    private val applyPackagesHandler: ApplyPackagesHandler,
    private val environment: Environment,
    private val fileSystem: FileSystem,
    private val sender: InstallationStatusNotifier,
    private val packageDescriptorStorage: PackageDescriptorStorage
) {

    /**
     * The when has no else branch, so adding an InstallationType value stops this from compiling
     * until a branch is added here.
     */
    fun getInstaller(installable: PriorityInstallable): PriorityInstaller =
        when (installable.type) {
            InstallationType.PAYLOAD -> PayloadPriorityInstaller(scriptExecutor, storage, sender)
            InstallationType.PACKAGE -> PackagePriorityInstaller(
                applyPackagesHandler,
                environment,
                fileSystem,
                sender,
                packageDescriptorStorage
            )
        }

    /**
     * Passes this factory along, so the configuration installer can reach the per-item overload
     * above.
     */
    fun getInstaller(configuration: PriorityInstallationConfiguration) =
        PriorityConfigurationInstaller(this, configuration)

}
