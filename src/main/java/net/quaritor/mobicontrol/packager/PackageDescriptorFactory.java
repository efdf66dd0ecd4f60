/*
 * Builds PackageDescriptor objects from three sources: stored column values, a server key string,
 * or a package file.
 */
package net.quaritor.mobicontrol.packager;

import java.io.File;
import java.util.List;

import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.util.KeyValueString;

public interface PackageDescriptorFactory {
    PackageDescriptor fromValues(long id, String name, PackageAction action, String packageInfoVersion,
                                 String packageVersion, long installDate, String packageId,
                                 PackageInstallationStatus installationStatus, int useUTC,
                                 boolean noUninstall, boolean backup,
                                 int installOrder, List<PackageDependency> packageDependencies,
                                 boolean contentDownloaded, String installWindowsIntervalString, boolean windowUtc,
                                 String containerId, int extraData, Environment environment);

    /**
     * The install order is passed in separately from the key string, and the descriptor is tied to
     * the given environment.
     */
    PackageDescriptor fromKeyString(String name, KeyValueString keyString, int installOrder,
                                    Environment environment);

    /**
     * Used by manual installs, which only call it after confirming that the file exists.
     */
    PackageDescriptor fromFile(File file);
}
