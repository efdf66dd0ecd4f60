/*
 * Runs the "uninstall" script command. The positional arguments are filtered to those that are
 * non-null, non-empty and not starting with '/'. The first one left is the package name and the
 * rest are read as option words. ApplicationManager is asked whether the package is a system app,
 * and a system app is refused unless the force option is present. Otherwise the subclass's
 * uninstallApplication does the work. Every error path returns FAILED, and only a true result from
 * the subclass gives OK.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.Iterator;

import net.quaritor.mobicontrol.appcontrol.ApplicationInfo;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationUninstallationOptions;
import net.quaritor.mobicontrol.appcontrol.ManagerGenericException;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.script.command.Parameters;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract class for command "uninstall"
 */
public abstract class BaseUninstallCommand implements ScriptCommand {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseUninstallCommand.class);
    public static final String NAME = "uninstall";
    public final String className = getClass().getSimpleName();

    /**
     * These option words are matched case-insensitively against the arguments that follow the
     * package name; any other word is ignored.
     */
    private static final String DELETE_KEEP_DATA_OPTION = "delete_keep_data";
    private static final String FORCE_OPTION = "force";

    private final ApplicationManager applicationManager;

    /**
     * Creates uninstall command.
     * @param applicationManager
     *            application manager
     */

    @Inject
    BaseUninstallCommand(final ApplicationManager applicationManager) {
        this.applicationManager = applicationManager;
    }

    /**
     * @param parameters
     *            script command parameters
     * @return if package name specified in parameters was uninstalled
     */
    @Override
    public ScriptResult execute(final String[] parameters) {

        // An empty array is rejected before Parameters is built, so the parser never sees zero
        // arguments.
        if (parameters.length == 0) {
            LOGGER.error("Not enough parameters for {}: []", NAME);
            return ScriptResult.FAILED;
        }

        final Parameters params = new Parameters(parameters);
        // Collections2.filter returns a filtered view. If positional() gave ["com.app", "/x",
        // "force"], this would hold ["com.app", "force"].
        final Collection<String> packageNames = Collections2.filter(params.positional(), packageNameFilter());
        if (packageNames.isEmpty()) {
            LOGGER.warn("error - no package names in parameters");
            return ScriptResult.FAILED;
        }

        final Iterator<String> packageNamesIterator = packageNames.iterator();
        // The first entry left after filtering is taken as the package name. The filter already
        // drops empty strings, so the check below is a second guard.
        final String packageName = packageNamesIterator.next();
        if (StringUtils.isEmpty(packageName)) {
            LOGGER.warn("error - empty package name");
            return ScriptResult.FAILED;
        }

        // The same iterator is passed on, so only the entries after the package name are read as
        // options.
        int uninstallOptions = getUninstallOptions(packageNamesIterator);

        final String containerName = params.named().get("container");
        // A missing or empty "container" value becomes "", so subclasses always receive a non-null
        // container.
        final String container = StringUtils.isEmpty(containerName) ? "" : containerName;

        LOGGER.debug("uninstalling '{}'", packageName);
        try {
            // isSystemApp is called even when force is set. A system app without force only logs a
            // warning and falls through to FAILED, and the subclass is never called.
            if (isSystemApp(packageName) && !ApplicationUninstallationOptions.hasForceUninstallOption(uninstallOptions)) {
                LOGGER.warn("cannot uninstall {} because it is a system app", packageName);
            } else if (uninstallApplication(packageName, container, uninstallOptions)) {
                return ScriptResult.OK;
            }
        } catch (ManagerGenericException e) {
            // Only isSystemApp declares this exception here; when it is thrown, the command ends
            // as FAILED.
            LOGGER.error("failed to uninstall due to ManagerGenericException {}", packageName, e);
        }

        return ScriptResult.FAILED;
    }

    /**
     * Starts from 0, which means no options. Each recognised word updates the value through
     * ApplicationUninstallationOptions. For example, ["force"] yields addForceUninstallOption(0).
     */
    private static int getUninstallOptions(final Iterator<String> packageNamesIterator) {
        int uninstallOptions = 0;
        while (packageNamesIterator.hasNext()) {
            final String option = packageNamesIterator.next();
            LOGGER.debug("Option specified : {}", option);
            if (DELETE_KEEP_DATA_OPTION.equalsIgnoreCase(option)) {
                LOGGER.debug("'{}' option is specified. Adding it to uninstall options", DELETE_KEEP_DATA_OPTION);
                uninstallOptions = ApplicationUninstallationOptions.addDeleteKeepData(uninstallOptions);
            } else if (FORCE_OPTION.equalsIgnoreCase(option)) {
                LOGGER.debug("'{}' option is specified. Adding it to uninstall options", FORCE_OPTION);
                uninstallOptions = ApplicationUninstallationOptions.addForceUninstallOption(uninstallOptions);
            }
        }
        return uninstallOptions;
    }

    /**
     * If getApplicationInfo returns null, the result is false, so an unknown package is treated as
     * a non-system app and may still be uninstalled.
     */
    private boolean isSystemApp(String packageName) throws ManagerGenericException {
        boolean result = false;
        ApplicationInfo applicationInfo = applicationManager.getApplicationInfo(packageName);
        if (applicationInfo != null) {
            result = applicationInfo.isSystemApp();
        }
        return result;
    }

    /**
     * Subclasses return true only when the uninstall succeeded. container may be "" but is never
     * null.
     */
    protected abstract boolean uninstallApplication(String packageName, String container, int uninstallOptions);

    private static Predicate<String> packageNameFilter() {
        return new Predicate<String>() {
            @Override
            public boolean apply(final String name) {
                // A leading '/' marks an entry that is never taken as a package name or an option
                // word.
                return (name != null) && (name.length() > 0) && (name.charAt(0) != '/');
            }
        };
    }

}
