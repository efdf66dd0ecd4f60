/*
 * Wraps ApplicationManager and PackageManagerHelper calls so that a ManagerGenericException never
 * reaches the caller: each method logs it as a warning and returns a fixed fallback instead. The
 * fallbacks differ by method (empty lists, null, false, or true for the foreground check), so a
 * caller can't tell a failure from a genuine empty or negative answer except through the log.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationService {

    private static final Logger LOGGER = LoggerFactory
            .getLogger(ApplicationService.class);

    /**
     * Used as the message of every warning in this class; the caught exception is passed alongside
     * so its stack trace is logged.
     */
    private static final String LOGGER_PACKAGE_NAME_FORMATTER_MANAGER_GENERIC_EXCEPTION = "ManagerGenericException";

    /**
     * Settings and face-lock screens for security, credential storage, lock setup and
     * confirmation, and encryption, written in ComponentInfo{package/class} form;
     * isNonSystemActivityActive counts any of them in the foreground as a system activity.
     */
    private static final List<String> SYSTEM_ACTIVITY_DESCRIPTORS = new LinkedList<String>(Arrays.asList(
            "ComponentInfo{com.android.settings/com.android.settings.SecuritySettings}",
            "ComponentInfo{com.android.settings/com.android.settings.CredentialStorage}",
            "ComponentInfo{com.android.settings/com.android.settings.ChooseLockGeneric}",
            "ComponentInfo{com.android.settings/com.android.settings.ChooseLockPassword}",
            "ComponentInfo{com.android.settings/com.android.settings.ChooseLockPattern}",
            "ComponentInfo{com.android.settings/com.android.settings.ChooseLockPatternTutorial}",
            "ComponentInfo{com.android.settings/com.android.settings.ConfirmLockPassword}",
            "ComponentInfo{com.android.facelock/com.android.facelock.FaceLockTutorial}",
            "ComponentInfo{com.android.facelock/com.android.facelock.SetupFaceLock}",
            "ComponentInfo{com.android.settings/com.android.settings.CryptKeeper}",
            "ComponentInfo{com.android.settings/com.android.settings.Settings$CryptKeeperSettingsActivity}")
    );

    private final ApplicationManager applicationManager;
    private final PackageManagerHelper packageManagerHelper;

    @Inject
    public ApplicationService(final ApplicationManager applicationManager, final PackageManagerHelper packageManagerHelper) {
        this.applicationManager = applicationManager;
        this.packageManagerHelper = packageManagerHelper;
    }

    /**
     * On failure this returns an empty list, which looks the same as a device with no
     * applications.
     */
    public List<ApplicationInfo> getApplicationsInfo() {
        try {
            return applicationManager.getApplicationsInfo();
        } catch (final ManagerGenericException e) {
            LOGGER.warn(LOGGER_PACKAGE_NAME_FORMATTER_MANAGER_GENERIC_EXCEPTION, e);
            return Collections.emptyList();
        }
    }

    /**
     * Asks the manager only for non-system apps. A manager failure is caught and yields an empty
     * list, not an ApplicationServiceException.
     */
    public List<String> getInstalledPrograms() throws ApplicationServiceException {
        try {
            return applicationManager.getInstalledApps(ApplicationManager.Types.NONSYSTEM);
        } catch (final ManagerGenericException e) {
            LOGGER.warn(LOGGER_PACKAGE_NAME_FORMATTER_MANAGER_GENERIC_EXCEPTION, e);
            return Collections.emptyList();
        }
    }

    public boolean isNonSystemActivityActive() {
        try {
            // True unless one of the descriptors above is in the foreground. On failure it also
            // answers true, so a false result only ever comes from a check that succeeded.
            return !applicationManager.anyForegroundActivities(SYSTEM_ACTIVITY_DESCRIPTORS);
        } catch (final ManagerGenericException e) {
            LOGGER.warn(LOGGER_PACKAGE_NAME_FORMATTER_MANAGER_GENERIC_EXCEPTION, e);
            return true;
        }
    }

    public boolean wipeApplicationData(final String packageName) {
        try {
            return applicationManager.wipeApplicationData(packageName);
        } catch (final ManagerGenericException e) {
            LOGGER.warn(LOGGER_PACKAGE_NAME_FORMATTER_MANAGER_GENERIC_EXCEPTION, e);
            return false;
        }
    }

    /**
     * Returns null on failure, so callers must null-check the result before using it.
     */
    public ApplicationInfo getApplicationInfo(final String packageName) {
        try {
            return applicationManager.getApplicationInfo(packageName);
        } catch (final ManagerGenericException e) {
            LOGGER.warn(LOGGER_PACKAGE_NAME_FORMATTER_MANAGER_GENERIC_EXCEPTION, e);
            return null;
        }
    }

    /**
     * Falls back to an empty ImmutableList, matching the declared immutable return type.
     */
    public ImmutableCollection<String> getNonSotiLaunchers() {
        try {
            return packageManagerHelper.getNonSotiLaunchers();
        } catch (final ManagerGenericException e) {
            LOGGER.warn(LOGGER_PACKAGE_NAME_FORMATTER_MANAGER_GENERIC_EXCEPTION, e);
            return ImmutableList.of();
        }
    }

    /**
     * Checks whether package is running or not
     *
     * @param packageName name of the package to check
     *
     * @return true if the application is running, false otherwise
     */
    public boolean isApplicationRunning(final String packageName) {
        // A failure gives false, the same answer as an application that isn't running.
        try {
            return applicationManager.isApplicationRunning(packageName);
        } catch (final ManagerGenericException e) {
            LOGGER.warn(LOGGER_PACKAGE_NAME_FORMATTER_MANAGER_GENERIC_EXCEPTION, e);
            return false;
        }
    }
}
