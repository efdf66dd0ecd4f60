/*
 * Holds one package's data. The fields set from the server are final, while id, action, status,
 * version and a few flags change as the package moves through download, install and uninstall. The
 * mark methods move the action between DOWNLOADED, PENDING_INSTALL, PENDING_UNINSTALL and
 * NO_ACTION. Install timing is left to a PackageInstallSchedule that is built from the date and
 * windows on every request.
 */
package net.quaritor.mobicontrol.packager;

import java.io.File;
import java.util.List;

import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.util.TimeZoneWrapper;

/**
 * A package the agent knows of: what the server said of it, where its file lies and how far its
 * installation went. A descriptor without an id has not been stored yet; a negative id marks a
 * manual installation (see PackageUtils).
 */
public class DefaultPackageDescriptor implements PackageDescriptor {
    /**
     * Fields below, up to extraData, are fixed at construction.
     */
    private final String name;
    private final String packageInfoVersion;
    private final long installDate;
    private final String packageId;
    private final String packageLocation;
    private final int useUTC;
    private final int installOrder;
    private final List<PackageDependency> dependencies;
    private final String installWindows;
    private final boolean windowUtc;
    private final Container container;
    private final int extraData;

    /**
     * Fields from here on change as the package is processed.
     */
    private Long id;
    private PackageAction action;
    private PackageInstallationStatus installationStatus;
    private String packageVersion;
    private boolean noUninstall;
    private boolean backup;
    private boolean contentDownloaded;

    DefaultPackageDescriptor(final Long id, final String name, final PackageAction action,
                             final String packageInfoVersion, final String packageVersion, final long installDate,
                             final String packageId, final String packageLocation,
                             final PackageInstallationStatus installationStatus, final int useUTC,
                             final boolean noUninstall, final boolean backup, final int installOrder,
                             final List<PackageDependency> dependencies, final boolean contentDownloaded,
                             final String installWindows, final boolean windowUtc, final String containerId,
                             final int extraData) {
        this.id = id;
        this.name = name;
        this.action = action;
        this.packageInfoVersion = packageInfoVersion;
        this.packageVersion = packageVersion;
        this.installDate = installDate;
        this.packageId = packageId;
        this.packageLocation = packageLocation;
        this.installationStatus = installationStatus;
        this.useUTC = useUTC;
        this.noUninstall = noUninstall;
        this.backup = backup;
        this.installOrder = installOrder;
        this.dependencies = dependencies;
        this.contentDownloaded = contentDownloaded;
        // A null windows string becomes empty, so getInstallWindowsString and the schedule never
        // see null.
        this.installWindows = installWindows == null ? "" : installWindows;
        this.windowUtc = windowUtc;
        // The container is resolved from its id once, at construction.
        this.container = Container.fromId(containerId);
        this.extraData = extraData;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPackageInfoVersion() {
        return packageInfoVersion;
    }

    @Override
    public String getPackageFileName() {
        // Only the last path element is returned, for example "/x/y/pkg.zip" gives "pkg.zip".
        return new File(packageLocation).getName();
    }

    @Override
    public Long getInstallDate() {
        // The primitive install date is boxed, so the result is never null.
        return installDate;
    }

    @Override
    public String getPackageLocation() {
        return packageLocation;
    }

    @Override
    public PackageInstallationStatus getInstallationStatus() {
        return installationStatus;
    }

    @Override
    public boolean noUninstall() {
        return noUninstall;
    }

    @Override
    public int getInstallOrder() {
        return installOrder;
    }

    @Override
    public boolean isBackup() {
        return backup;
    }

    @Override
    public String getPackageId() {
        return packageId;
    }

    @Override
    public List<PackageDependency> getDependencies() {
        return dependencies;
    }

    @Override
    public String getInstallWindowsString() {
        return installWindows;
    }

    /**
     * The schedule is named after the id, so the one a stored descriptor gets can be removed by a
     * later copy of it. A non-zero useUTC means the install date is UTC, which the schedule turns
     * into device time.
     */
    @Override
    public PackageInstallSchedule getInstallSchedule() {
        // A null id names the schedule "null". The UTC flag is inverted: useUTC 0 passes 1 and any
        // other value passes 0.
        return new PackageInstallSchedule(String.valueOf(id), installDate, useUTC == 0 ? 1 : 0, installWindows,
                windowUtc, new TimeZoneWrapper());
    }

    @Override
    public boolean needToUninstall() {
        // True only for PENDING_UNINSTALL.
        return action == PackageAction.PENDING_UNINSTALL;
    }

    @Override
    public PackageAction getAction() {
        return action;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public boolean isTimeToInstall(final long currentTime) {
        // A fresh schedule is built on each call and asked about the given time.
        return getInstallSchedule().isTimeToInstall(currentTime);
    }

    @Override
    public void setIsBackup(final boolean backup) {
        this.backup = backup;
    }

    @Override
    public int getExtraData() {
        return extraData;
    }

    @Override
    public boolean isContentDownloaded() {
        return contentDownloaded;
    }

    @Override
    public void setContentDownloaded(final boolean contentDownloaded) {
        this.contentDownloaded = contentDownloaded;
    }

    @Override
    public String getPackageVersion() {
        return packageVersion;
    }

    @Override
    public void setPackageVersion(final String packageVersion) {
        this.packageVersion = packageVersion;
    }

    @Override
    public void setPackageNoUninstall(final boolean packageNoUninstall) {
        noUninstall = packageNoUninstall;
    }

    @Override
    public int getUseUTC() {
        return useUTC;
    }

    @Override
    public void setId(final Long id) {
        this.id = id;
    }

    @Override
    public void setInstallationStatus(final PackageInstallationStatus installationStatus) {
        this.installationStatus = installationStatus;
    }

    @Override
    public void markToBeUninstalled() {
        action = PackageAction.PENDING_UNINSTALL;
    }

    @Override
    public void markToBeInstalled() {
        action = PackageAction.PENDING_INSTALL;
    }

    @Override
    public void markAsDownloaded() {
        action = PackageAction.DOWNLOADED;
        // Only this mark sets contentDownloaded. The other marks leave it as it is.
        contentDownloaded = true;
    }

    @Override
    public void markAsProcessed() {
        // NO_ACTION is what keeps a processed package out of installAllScheduledPackages.
        action = PackageAction.NO_ACTION;
    }

    @Override
    public boolean isWindowUtc() {
        return windowUtc;
    }

    @Override
    public Container getContainer() {
        return container;
    }

    @Override
    public int describeContents() {
        // Declares no special contents, such as file descriptors, for parcelling.
        return 0;
    }

    @Override
    public String toString() {
        // Shows both versions as info version/package version, and the container by its id.
        return "PackageDescriptor{id=" + id + ", name=" + name + ", action=" + action
                + ", status=" + installationStatus + ", version=" + packageInfoVersion + '/' + packageVersion
                + ", container=" + container.getId() + ", order=" + installOrder + ", downloaded=" + contentDownloaded
                + ", windows=" + installWindows + '}';
    }
}
