package net.quaritor.mobicontrol.packager;

import com.google.inject.Inject;

import java.io.File;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.packager.pcg.PackageUtils;
import net.quaritor.mobicontrol.util.KeyValueString;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * Builds descriptors from stored rows, from the server's package list entries and from package
 * files a script names. A server package's file is the one the download path gives for its name.
 */
public class DefaultPackageDescriptorFactory implements PackageDescriptorFactory {
    /**
     * Fields of a package list entry besides Cmd, ContainerId and the dependency keys. PkgId and
     * LastEntry are the keys the install status message sends back.
     */
    private static final String KEY_PACKAGE_ID = "PkgId";
    private static final String KEY_INT_VERSION = "IntVer";
    private static final String KEY_EXT_VERSION = "ExtVer";
    private static final String KEY_INSTALL_DATE = "InstallDate";
    private static final String KEY_USE_UTC = "UseUTC";
    private static final String KEY_NO_UNINSTALL = "NoUninstall";
    private static final String KEY_BACKUP = "Backup";
    private static final String KEY_INSTALL_WINDOWS = "InstallWindows";
    private static final String KEY_WINDOW_UTC = "WindowUTC";
    private static final String KEY_EXTRA_DATA = "LastEntry";

    /**
     * The container the server and the scripts name when they name none.
     */
    private static final String DEFAULT_CONTAINER_ID = "0";
    private static final String PACKAGE_FILE_EXTENSION = ".pcg";

    @Inject
    public DefaultPackageDescriptorFactory() {
    }

    @Override
    public PackageDescriptor fromValues(final long id, final String name, final PackageAction action,
                                        final String packageInfoVersion, final String packageVersion,
                                        final long installDate, final String packageId,
                                        final PackageInstallationStatus installationStatus, final int useUTC,
                                        final boolean noUninstall, final boolean backup, final int installOrder,
                                        final List<PackageDependency> packageDependencies,
                                        final boolean contentDownloaded, final String installWindows,
                                        final boolean windowUtc, final String containerId, final int extraData,
                                        final Environment environment) {
        return new DefaultPackageDescriptor(id, name, action, packageInfoVersion, packageVersion, installDate,
                packageId, environment.getPackageDownloadPath(name), installationStatus, useUTC, noUninstall, backup,
                installOrder, packageDependencies, contentDownloaded, installWindows, windowUtc, containerId, extraData);
    }

    /**
     * The entry has no id yet; it gets one when stored. Its content counts as downloaded when the
     * server says so by its command.
     */
    @Override
    public PackageDescriptor fromKeyString(final String name, final KeyValueString keyString, final int installOrder,
                                           final Environment environment) {
        final PackageAction action = PackageAction.fromCommandString(keyString.getString(PackageDescriptorConstants.KEY_CMD));
        final String containerId = keyString.getString(PackageDescriptorConstants.KEY_CONTAINER);
        return new DefaultPackageDescriptor(null, name, action,
                valueOrEmpty(StringUtils.removeQuotes(keyString.getString(KEY_INT_VERSION))),
                valueOrEmpty(StringUtils.removeQuotes(keyString.getString(KEY_EXT_VERSION))),
                keyString.getLong(KEY_INSTALL_DATE, 0),
                valueOrEmpty(keyString.getString(KEY_PACKAGE_ID)),
                environment.getPackageDownloadPath(name),
                PackageInstallationStatus.PENDING_INSTALL,
                keyString.getInt(KEY_USE_UTC, 0),
                keyString.getBoolean(KEY_NO_UNINSTALL, false),
                keyString.getBoolean(KEY_BACKUP, false),
                installOrder,
                PackageDependency.fromKeyString(keyString),
                action == PackageAction.DOWNLOADED,
                valueOrEmpty(keyString.getString(KEY_INSTALL_WINDOWS)),
                keyString.getBoolean(KEY_WINDOW_UTC, false),
                StringUtils.isEmpty(containerId) ? DEFAULT_CONTAINER_ID : containerId,
                keyString.getInt(KEY_EXTRA_DATA, 0));
    }

    /**
     * A manual installation: a negative id, never stored, named after the file without its
     * extension, to be installed now.
     */
    @Override
    public PackageDescriptor fromFile(final File file) {
        String name = file.getName();
        if (name.toLowerCase().endsWith(PACKAGE_FILE_EXTENSION)) {
            name = name.substring(0, name.length() - PACKAGE_FILE_EXTENSION.length());
        }
        return new DefaultPackageDescriptor(PackageUtils.generateManualInstallationId(), name,
                PackageAction.DOWNLOADED, "", "", 0, "", file.getAbsolutePath(),
                PackageInstallationStatus.PENDING_INSTALL, 0, false, false, 0,
                Collections.<PackageDependency>emptyList(), true, "", false, DEFAULT_CONTAINER_ID, 0);
    }

    private static String valueOrEmpty(final String value) {
        return value == null ? "" : value;
    }
}
