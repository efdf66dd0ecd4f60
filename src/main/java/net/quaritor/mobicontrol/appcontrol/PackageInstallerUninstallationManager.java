/*
 * Asks the platform's PackageInstaller to remove a package as the internal removal step of
 * ApplicationUninstallationManager. The outcome arrives later as an uninstall-status broadcast. A
 * true result only means the request was accepted, not that the package is gone.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Removes applications through Android's PackageInstaller; the system reports the outcome later to
 * the status receiver. True means the removal was requested.
 */
public class PackageInstallerUninstallationManager extends ApplicationUninstallationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(PackageInstallerUninstallationManager.class);
    static final String ACTION_UNINSTALL_STATUS = "net.quaritor.mobicontrol.appcontrol.UNINSTALL_STATUS";

    private final Context context;

    @Inject
    public PackageInstallerUninstallationManager(final ApplicationLockManager applicationLockManager, final Context context) {
        super(applicationLockManager);
        this.context = context;
    }

    @Override
    boolean uninstallApplicationInternal(final String packageName, final int options) {
        // setPackage limits the status broadcast to this application, so only its own receiver for
        // the action gets it.
        final Intent intent = new Intent(ACTION_UNINSTALL_STATUS).setPackage(context.getPackageName());
        try {
            // The request code is the package name's hash, so each package gets its own
            // PendingIntent, and FLAG_UPDATE_CURRENT only refreshes the one for the same package.
            // FLAG_MUTABLE lets the installer fill in the status extras.
            context.getPackageManager().getPackageInstaller().uninstall(packageName,
                    PendingIntent.getBroadcast(context, packageName.hashCode(), intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender());
            return true;
        } catch (IllegalArgumentException | SecurityException e) {
            LOGGER.error("Could not uninstall {}", packageName, e);
            return false;
        }
    }
}
