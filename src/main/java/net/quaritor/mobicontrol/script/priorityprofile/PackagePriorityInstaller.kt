/*
 * Installs priority packages straight away. For each id whose downloaded package file exists, it
 * looks up the stored descriptor. It then reports SUCCESS for an already installed package,
 * reports DEFERRED for one already scheduled, or applies the package through ApplyPackagesHandler.
 * Ids whose file is missing are only logged and get no status report.
 */
package net.quaritor.mobicontrol.script.priorityprofile

import net.quaritor.mobicontrol.environment.Environment
import net.quaritor.mobicontrol.environment.FileSystem
import net.quaritor.mobicontrol.installconfig.InstallationStatus
import net.quaritor.mobicontrol.installconfig.InstallationStatusNotifier
import net.quaritor.mobicontrol.installconfig.InstallationType
import net.quaritor.mobicontrol.packager.ApplyPackagesHandler
import net.quaritor.mobicontrol.packager.PackageDescriptorStorage
import net.quaritor.mobicontrol.packager.PackageInstallationStatus

import org.slf4j.LoggerFactory

/**
 * Installs package with high priority immediately without compliance check.
 */
class PackagePriorityInstaller(
    private val applyPackagesHandler: ApplyPackagesHandler,
    private val environment: Environment,
    private val fileSystem: FileSystem,
    private val sender: InstallationStatusNotifier,
    private val packageDescriptorStorage: PackageDescriptorStorage
) : PriorityInstaller {

    override fun install(installable: PriorityInstallable) {
        LOGGER.debug("begin")
        // Ids are handled one by one in order, and a missing file does not stop the rest of the
        // loop.
        for (packageFile in installable.ids) {
            if (isFileExist(packageFile)) {
                installPackage(packageFile)
            } else {
                LOGGER.debug("Package file \"{}.pcg\" not yet ready for installation", packageFile)
            }
        }
    }

    private fun installPackage(installableId: String) {
        val (packageAlreadyInstalled, packageScheduledForInstallation) = isAlreadyInstalledOrScheduled(installableId)
        LOGGER.debug(
            "Starting installation of package {}, isInstalled: {}, isScheduled: {}",
            installableId, packageAlreadyInstalled, packageScheduledForInstallation
        )
        when {
            packageAlreadyInstalled -> {
                // Reported without applying the package again.
                sender.send(InstallationType.PACKAGE, installableId, InstallationStatus.SUCCESS)
            }
            packageScheduledForInstallation -> {
                sender.send(InstallationType.PACKAGE, installableId, InstallationStatus.DEFERRED)
            }
            else -> {
                // Reached when no descriptor exists or its status is neither successful nor
                // deferred; a failed apply is only logged here, and this method sends no FAILURE
                // status.
                val result = applyPackagesHandler.apply(arrayOf(installableId))
                if (!result.isSuccessful) {
                    LOGGER.error("Installation failed for package {}", installableId)
                }
            }
        }
    }

    /**
     * Existence is checked at the download path that Environment gives for this id.
     */
    private fun isFileExist(packageId: String) = fileSystem.isFileExist(environment.getPackageDownloadPath(packageId))

    /**
     * Returns (installed, scheduled) for the descriptor found under this name with container id
     * "0". A successful status is checked first, so the pair is never (true, true). For example, a
     * DEFFERED entry gives (false, true), and a missing entry gives (false, false), which leads
     * installPackage to apply the package.
     */
    private fun isAlreadyInstalledOrScheduled(packageFileName: String): Pair<Boolean, Boolean> {
        val packageDescEntry = packageDescriptorStorage.findByNameAndContainerId(
            packageFileName, "0"
        )
        var packageScheduledForInstallation = false
        var packageAlreadyInstalled = false
        if (packageDescEntry.isPresent) {
            val packageInstallationStatus = packageDescEntry.get().installationStatus
            when {
                packageInstallationStatus.isSuccessful -> {
                    packageAlreadyInstalled = true
                    LOGGER.debug(
                        "Package [{}] already installed", packageFileName
                    )
                }
                packageInstallationStatus == PackageInstallationStatus.DEFFERED -> {
                    packageScheduledForInstallation = true
                    LOGGER.debug(
                        "Package [{}] is Deferred, will be installed later", packageFileName
                    )
                }
            }
        }
        return Pair(packageAlreadyInstalled, packageScheduledForInstallation)
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(PackagePriorityInstaller::class.java)
    }
}
