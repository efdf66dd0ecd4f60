/*
 * Declares the package processor operations: processing a package descriptor, installing from a
 * file path (manually or into a container), uninstalling a package under a policy name, and
 * removing an installation listener.
 */
package net.quaritor.mobicontrol.packager;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.packager.pcg.PackageInstallationListener;

public interface SotiPackageProcessor {
    void processPackage(PackageDescriptor packageDescriptor);
    int installManually(final String filePath) throws MobiControlException;

    void removeListener(PackageInstallationListener listener);

    int install(String container, final String filePath) throws MobiControlException;
    int install(final String container) throws MobiControlException;
    int uninstallPackage(String pkg, String policyName) throws MobiControlException;

    int installManually(final String a_filePath, PackageInstallationListener a_listener);
}
