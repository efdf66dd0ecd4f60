/*
 * Describes one package along with its server extra data. DefaultSotiPackageProcessor looks
 * descriptors up by getName and getContainer. It copies getId and getInstallationStatus from the
 * stored copy onto incoming ones. It then branches on getAction.
 */
package net.quaritor.mobicontrol.packager;

import java.util.List;

import net.quaritor.mobicontrol.container.Container;

/**
 * Package description data object, contains info about package including server extra data
 */
public interface PackageDescriptor {

    String getName();

    String getPackageInfoVersion();

    String getPackageFileName();

    Long getInstallDate();

    String getPackageLocation();

    PackageInstallationStatus getInstallationStatus();

    boolean noUninstall();

    int getInstallOrder();

    boolean isBackup();

    String getPackageId();

    List<PackageDependency> getDependencies();

    String getInstallWindowsString();

    PackageInstallSchedule getInstallSchedule();

    boolean needToUninstall();

    /**
     * Its value chooses the branch in processPackage. NO_ACTION causes no storage write there.
     */
    PackageAction getAction();

    /**
     * Storage id that the installer adapter uses for install and uninstall. processPackage sets it
     * from the stored copy.
     */
    Long getId();

    boolean isTimeToInstall(long currentTime);

    void setIsBackup(boolean backup);

    int getExtraData();

    boolean isContentDownloaded();

    void setContentDownloaded(boolean contentDownloaded);

    String getPackageVersion();

    void setPackageVersion(String packageVersion);

    void setPackageNoUninstall(boolean packageNoUninstall);

    int getUseUTC();

    void setId(Long id);

    void setInstallationStatus(PackageInstallationStatus installationStatus);

    void markToBeUninstalled();

    void markToBeInstalled();

    void markAsDownloaded();

    void markAsProcessed();

    boolean isWindowUtc();

    Container getContainer();

    int describeContents();

}
