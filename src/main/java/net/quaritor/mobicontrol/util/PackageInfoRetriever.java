package net.quaritor.mobicontrol.util;

import net.quaritor.mobicontrol.packager.exception.PackageException;

/**
 * Interface to retrieve package details.
 */

public interface PackageInfoRetriever {

    /**
     * Fetches version name of the specified package.
     *
     * @param packageName Package name
     * @return Version name of the package, if installed
     * Throws exception otherwise
     * @throws net.quaritor.mobicontrol.packager.exception.PackageException Exception thrown during version retrieval
     */
    String getVersionName(String packageName) throws PackageException;

    /**
     * Checks whether specified package is installed on the system or not.
     *
     * @param packageName Package name to be checked
     * @return true if installed, false otherwise
     */
    boolean isPackageInstalled(String packageName);

}
