package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.mobicontrol.environment.FilePermissionsManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Allows to perform following operations with applications:
 * <ul>
 * <li>Installs/Updates application from specified location asynchronously.</li>
 * <li>Abandons a pending/running asynchronous installation.</li>
 * </ul>
 */
public class ApplicationInstallationHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationInstallationHelper.class);

    private final FilePermissionsManager filePermissionsManager;
    private final ApplicationInstallationService applicationInstallationService;
    private final PackageManagerHelper packageManagerHelper;

    @Inject
    ApplicationInstallationHelper(final FilePermissionsManager filePermissionsManager,
                                  final ApplicationInstallationService applicationInstallationService,
                                  final PackageManagerHelper packageManagerHelper) {
        this.filePermissionsManager = filePermissionsManager;
        this.applicationInstallationService = applicationInstallationService;
        this.packageManagerHelper = packageManagerHelper;
    }

    /**
     * Installs/Updates application from specified location asynchronously and notifies listener
     * about installation result.
     *
     * @param apkFilePath           The file path of the application.
     * @param installationListener  The application installation listener.
     * @return true if installation of application is started, false if not started.
     */
    public boolean installOrUpdateApplicationAsync(final String apkFilePath, final ApplicationInstallationListener installationListener) {
        LOGGER.debug("apkFilePath: {}", apkFilePath);
        final String packageName = packageManagerHelper.getPackageArchivePackageName(apkFilePath);
        // Returns false when no package name can be read from the archive.
        if (packageName == null) {
            LOGGER.debug("failed to parse target apk: {}", apkFilePath);
            return false;
        }

        try {
            // A permission failure is only logged, and installation is still attempted.
            filePermissionsManager.grantPermissionForApkInstall(apkFilePath);
        } catch (IOException e) {
            LOGGER.debug("failed to grant appropriate file permissions for package installation: {}", apkFilePath, e);
        }

        try {
            // Chooses update or install by whether the archive's package is already installed. New
            // installs always target internal memory.
            if (applicationInstallationService.isApplicationInstalled(packageName)) {
                LOGGER.debug("updating application...");
                applicationInstallationService.updateApplicationAsync(apkFilePath, installationListener);
            } else {
                LOGGER.debug("installing application...");
                applicationInstallationService.installApplicationAsync(apkFilePath, StorageType.INTERNAL_MEMORY, installationListener);
            }
        } catch (ApplicationServiceException e) {
            LOGGER.debug("failed update/install application: {}", apkFilePath, e);
            return false;
        }

        // Returns true only when the service accepted the update/install request.
        return true;
    }

    /**
     * Allows to abandon pending/running installation/update session for specified application.
     *
     * @param apkFilePath The file path of the application.
     * @param installationListener  The application installation listener.
     */
    public void abandonAsyncInstallation(final String apkFilePath, final ApplicationInstallationListener installationListener) {
        applicationInstallationService.abandonAsyncInstallation(apkFilePath, installationListener);
    }
}
