/*
 * Shared logic for enabling and disabling application launch. Each public call expands the given
 * name through ApplicationMacroResolver and routes every resolved name to a subclass hook; the
 * settings package goes to separate settings hooks. The never-block list is read once at
 * construction, and only disabling consults it, while enabling and the launch check ignore it. The
 * multi-package methods call the single-package ones and collect failing names instead of
 * stopping.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The base of the application management manager, this class holds common functionality.
 */
public abstract class BaseApplicationControlManager implements ApplicationControlManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseApplicationControlManager.class);

    private static final String LOGGER_PACKAGE_NAME_FORMATTER_BEGIN_PACKAGENAME = "Begin - packageName: {}";
    private static final String LOGGER_PACKAGE_NAME_FORMATTER_END = "End";

    /**
     * Snapshot taken in the constructor as an ImmutableSet, so packages added to the never-block
     * list later don't affect this instance.
     */
    private final ImmutableSet<String> packageNameExceptions;

    protected BaseApplicationControlManager(final NeverBlockListManager nbm) {
        this.packageNameExceptions = nbm.getNeverBlockList();
    }

    @Override
    public boolean isApplicationLaunchEnabled(final String packageName) {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_BEGIN_PACKAGENAME, packageName);

        // Returns true as soon as any resolved name is launch-enabled; the End debug line is
        // reached only on the false path.
        for (final String packageNameSubscr : ApplicationMacroResolver.resolvePackageName(packageName)) {
            if (doCheckApplicationLaunchEnabled(packageNameSubscr)) {
                return true;
            }
        }

        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_END);
        return false;
    }

    protected abstract boolean doCheckApplicationLaunchEnabled(final String packageName);

    @Override
    public Collection<String> enableMultiApplications(final Collection<String> packageNames) {
        final Collection<String> failedPackages = new ArrayList<String>();
        // One package's failure doesn't stop the rest. The returned collection holds the input
        // names (not resolved ones) that threw, and is empty when all succeed.
        for (final String packageName : packageNames) {
            try {
                enableApplicationLaunch(packageName);
            } catch (final ApplicationControlManagerException e) {
                failedPackages.add(packageName);
                LOGGER.error("- error while enabling package {} : {}", packageName,
                        e.getMessage());
            }
        }
        return failedPackages;
    }

    @Override
    public void enableApplicationLaunch(final String packageName) throws ApplicationControlManagerException {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_BEGIN_PACKAGENAME, packageName);

        // A failure on one resolved name propagates at once, leaving earlier resolved names
        // enabled and later ones untouched.
        for (final String packageNameSubscr : ApplicationMacroResolver.resolvePackageName(packageName)) {
            if (isSettingsPackageName(packageNameSubscr)) {
                doEnableSettingsApplication();
            } else {
                doEnableApplicationLaunch(packageNameSubscr);
            }
        }

        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_END);
    }

    protected abstract void doEnableApplicationLaunch(final String processPackageName)
            throws ApplicationControlManagerException;

    protected abstract void doEnableSettingsApplication() throws ApplicationControlManagerException;

    @Override
    public Collection<String> disableMultiApplications(final Collection<String> packageNames) {
        final Collection<String> failedPackages = new ArrayList<String>();
        for (final String packageName : packageNames) {
            try {
                disableApplicationLaunch(packageName);
            } catch (final ApplicationControlManagerException e) {
                failedPackages.add(packageName);
                // Unlike the enable path, which logs only the message, the exception is passed
                // here so its stack trace is logged.
                LOGGER.error("- error while disabling package {}", packageName, e);
            }
        }
        return failedPackages;
    }

    @Override
    public void disableApplicationLaunch(final String packageName) throws ApplicationControlManagerException {
        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_BEGIN_PACKAGENAME, packageName);

        for (final String packageNameSubscr : ApplicationMacroResolver.resolvePackageName(packageName)) {
            // The never-block check comes before the settings check, so a never-blocked settings
            // package is skipped rather than handed to doDisableSettingsApplication.
            if (isAlwaysAllowedPackage(packageNameSubscr)) {
                LOGGER.debug("not blocking package, is in never block list {}", packageNameSubscr);
            } else if (isSettingsPackageName(packageNameSubscr)) {
                doDisableSettingsApplication();
            } else {
                doDisableApplicationLaunch(packageNameSubscr);
            }
        }

        LOGGER.debug(LOGGER_PACKAGE_NAME_FORMATTER_END);
    }

    protected abstract void doDisableApplicationLaunch(final String processPackageName)
            throws ApplicationControlManagerException;

    protected abstract void doDisableSettingsApplication() throws ApplicationControlManagerException;

    private boolean isAlwaysAllowedPackage(final String packageName) {
        return packageNameExceptions.contains(packageName);
    }

    protected boolean isSettingsPackageName(final String packageName) {
        return "com.android.settings".equals(packageName);
    }

    /**
     * Strips the class part of an activity component: "com.example/.Main" gives "com.example", and
     * a name without a slash comes back unchanged.
     */
    protected String getPackageName(final String componentName) {
        String ret = componentName;
        if (isActivity(componentName)) {
            final int pos = componentName.indexOf('/');
            ret = componentName.substring(0, pos);
        }
        return ret;
    }

    /**
     * Any slash anywhere in the string counts as an activity component.
     */
    protected boolean isActivity(final String componentName) {
        return componentName.contains("/");
    }
}
