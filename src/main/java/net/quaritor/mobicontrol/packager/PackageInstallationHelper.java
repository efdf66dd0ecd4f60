/*
 * Declares one step that readies the package file at a path for installation and reports the
 * outcome as a PackageInstallationStatus.
 */
package net.quaritor.mobicontrol.packager;

public interface PackageInstallationHelper {
    PackageInstallationStatus prepareForInstallation(String filePath);
}
