package net.quaritor.mobicontrol.appcontrol;

import com.google.common.collect.ImmutableCollection;

import java.util.List;
import java.util.Set;

/**
 * Helper utility to hide low level android implementation of the package info queries
 *
 */
public interface PackageManagerHelper {

    /**
     * Starts the specified package.
     *
     * @param packageName The name of the package to start
     * @throws ManagerGenericException An exception representing underlying cause of the error
     */
    void startPackageWithName(String packageName) throws ManagerGenericException;

    /**
     * Returns the item label for the given package.
     *
     * @param packageName package name of the target package
     * @return item label for the given package
     */
    String getPackageApplicationLabel(String packageName);

    /**
     * Returns version name for the specified package.
     *
     * @param packageName target package
     * @return associated version name
     */
    String getPackageVersionName(String packageName);

    /**
     * Returns version code for the specified package.
     *
     * @param packageName target package
     * @return associated version number
     */
    long getPackageVersionCode(String packageName);

    /**
     * Returns package names for specified uid.
     *
     * @param uid target uid
     * @return associated package names
     */
    String[] getPackagesForUid(int uid);

    /**
     * Determines whether the path specified represents a package archive or not.
     *
     * @param packageFullPath
     *      a full path to file.
     * @return true if file represents a package archive
     */
    boolean isPackageArchive(String packageFullPath);

    /**
     * Compares version of the archive file to the installed version.
     *
     * @param packageFullPath
     *      a full path to a package.
     * @return result of the comparison.
     */
    int compareApkVersionToInstalledVersion(String packageFullPath);

    /**
     * Returns the package name.
     *
     * @return package name
     */
    String getPackageName();

    /**
     * Returns package name of this application.
     *
     * @return package name
     */
    String getAgentPackageName();

    /**
     * Returns the name of the package of the apk file.
     *
     * @param archiveFilePath
     *      archive file path with the name of the archive file.
     *
     * @return package name of the archive file.
     */
    String getPackageArchivePackageName(String archiveFilePath);

    /**
     * @param archiveFilePath
     *      archive file path with the name of the archive file.
     *
     * @return version code configured in the package archive file.
     */
    long getPackageArchiveVersionCode(String archiveFilePath);

    /**
     * Returns package information.
     *
     * @param packageName
     *      Package name.
     *
     * @return package information.
     */
    AppPackageInfo getPackageInfo(String packageName);

    /**
     * Returns installed application list.
     *
     * @return List of the UID corresponding to installed applications.
     */
    List<Integer> getInstalledApplicationsUidList();


    /**
     * Returns a list of dialer applications.
     *
     * @return list of dialer apps
     */
    List<String> getDialerApps();

    /**
     * Returns a list of launchable applications
     *
     * @return list of launchable applications
     * @throws ManagerGenericException on failure
     */
    List<String> getLaunchableApps() throws ManagerGenericException;

    /**
     * Returns a filtered list of launchable applications, filtering out SOTI's launchers
     *
     * @return filtered list of launchable applications
     * @throws ManagerGenericException on failure
     */
    ImmutableCollection<String> getNonSotiLaunchers() throws ManagerGenericException;

    /**
     * Returns a list of launchable activities for a given package name
     *
     * @param packageName the package name
     * @return set of launchable activities
     */
    Set<String> getLaunchableActivities(String packageName);
}
