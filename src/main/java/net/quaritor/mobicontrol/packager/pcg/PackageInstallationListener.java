package net.quaritor.mobicontrol.packager.pcg;

import net.quaritor.mobicontrol.packager.PackageInstallationStatus;

/**
 * Callback that receives the status once a package's processing has finished.
 */
public interface PackageInstallationListener {

    /**
     * Result of package processing
     * @param a_status
     */
    void onPackageInstallationFinished(PackageInstallationStatus a_status);
}
