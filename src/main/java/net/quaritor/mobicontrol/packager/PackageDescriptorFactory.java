package net.quaritor.mobicontrol.packager;

import java.io.File;
import java.util.List;

import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.util.KeyValueString;

public interface PackageDescriptorFactory {
    /**
     * containerId, together with name, is the key that storage lookups use.
     */
    PackageDescriptor fromValues(long id, String name, PackageAction action, String packageFileName,
                                 String packageInfoVersion, long installDate, String packageLocation,
                                 PackageInstallationStatus installationStatus, int installOrder,
                                 boolean noUninstall, boolean backup,
                                 int extraData, List<PackageDependency> packageDependencies,
                                 boolean windowUtc, String installWindowsIntervalString, boolean contentDownloaded,
                                 String containerId, int useUTC, Environment environment);

    PackageDescriptor fromKeyString(String command, KeyValueString keyString, int extraData,
                                    Environment environment);

    /**
     * installManually checks that the file exists before calling this.
     */
    PackageDescriptor fromFile(File file);
}
