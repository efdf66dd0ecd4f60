package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class to uninstall applications.
 */
public abstract class ApplicationUninstallationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationUninstallationManager.class);

    private final ApplicationLockManager applicationLockManager;

    @Inject
    public ApplicationUninstallationManager(final ApplicationLockManager applicationLockManager) {
        this.applicationLockManager = applicationLockManager;
    }

    /**
     * Uninstall an application.
     *
     * @param packageName The package to uninstall.
     * @return true if the application was uninstalled.
     */
    public final boolean uninstallApplication(final String packageName) {
        // Option value 0 requests no uninstall options.
        return uninstallApplication(packageName, 0);
    }

    /**
     * Uninstall an application.
     *
     * @param packageName The package to uninstall.
     * @param options     The uninstall options.
     *
     * @return true if the application was uninstalled.
     */
    public final boolean uninstallApplication(final String packageName, final int options) {
        boolean ret = false;

        // Order matters: the check runs first, then the uninstall lock is lifted, then removal. A
        // refused request never touches the lock or the package.
        if (shouldUninstallProceed(packageName, options)) {
            // Runs before uninstallApplicationInternal, so uninstallation is enabled through
            // ApplicationLockManager before removal is attempted.
            enableApplicationUninstallation(packageName, options);
            ret = uninstallApplicationInternal(packageName, options);
        }

        return ret;
    }

    void enableApplicationUninstallation(final String packageName, final int options) {
        applicationLockManager.enableApplicationUninstallation(packageName, false);
    }

    boolean shouldUninstallProceed(final String packageName, final int options) {
        boolean ret = true;

        // Deleting while keeping data is not supported here. Such a request returns false and is
        // logged as an error.
        if (ApplicationUninstallationOptions.hasDeleteKeepData(options)) {
            ret = false;
            LOGGER.error("Can't delete application while keeping data; refusing to delete app {}", packageName);
        }

        return ret;
    }

    /**
     * Uninstall an application.
     *
     * @param packageName The package to uninstall.
     * @param options     The uninstall options.
     *
     * @return true if the application was uninstalled.
     */
    abstract boolean uninstallApplicationInternal(final String packageName, final int options);
}
