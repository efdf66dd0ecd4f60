/*
 * Carries out the uninstall command for the device's own applications by handing the package and
 * options to the uninstallation manager. Any non-empty container name fails at once with false.
 * Otherwise the manager's result is returned unchanged.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationUninstallationManager;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The uninstall script command on the device itself; the device keeps no containers, so a named
 * container fails the command.
 */
public class UninstallCommand extends BaseUninstallCommand {
    private static final Logger LOGGER = LoggerFactory.getLogger(UninstallCommand.class);

    private final ApplicationUninstallationManager uninstallationManager;

    @Inject
    UninstallCommand(final ApplicationManager applicationManager, final ApplicationUninstallationManager uninstallationManager) {
        super(applicationManager);
        this.uninstallationManager = uninstallationManager;
    }

    @Override
    protected boolean uninstallApplication(final String packageName, final String container, final int uninstallOptions) {
        if (!StringUtils.isEmpty(container)) {
            // Logged and refused without calling the manager.
            LOGGER.error("No container {} on this device", container);
            return false;
        }
        return uninstallationManager.uninstallApplication(packageName, uninstallOptions);
    }
}
