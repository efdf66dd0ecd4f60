/*
 * Handles the "toggle" apply command by asking the router to sync the toggle stores. When the sync
 * reports a change, it cleans up the device and ends the agent process, unless provisioning is
 * pending in the admin compliance window. If the process is still running, it logs the active
 * toggles and returns OK.
 */
package net.quaritor.mobicontrol.toggle;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.device.DeviceCleanupManager;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.script.command.ApplyCommandHandler;
import net.quaritor.mobicontrol.storage.ProvisioningStateStorage;
import net.quaritor.mobicontrol.util.SetupWizardInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplyToggleHandler implements ApplyCommandHandler {
    public static final String NAME = "toggle";
    private static final Logger LOGGER = LoggerFactory.getLogger(ApplyToggleHandler.class);
    private final ToggleRouter toggleRouter;
    private final ProvisioningStateStorage provisioningStateStorage;
    private final DeviceCleanupManager deviceCleanupManager;
    private final SetupWizardInfo setupWizardInfo;

    @Inject
    public ApplyToggleHandler(final ToggleRouter toggleRouter,
                              final ProvisioningStateStorage provisioningStateStorage,
                              final DeviceCleanupManager deviceCleanupManager,
                              final SetupWizardInfo setupWizardInfo) {
        this.toggleRouter = toggleRouter;
        this.provisioningStateStorage = provisioningStateStorage;
        this.deviceCleanupManager = deviceCleanupManager;
        this.setupWizardInfo = setupWizardInfo;
    }

    @Override
    public ScriptResult apply(final String[] args) {
        // True when syncing changed the stored toggle set; the sync itself always happens here,
        // whatever follows.
        boolean isRebootRequired = toggleRouter.updateToggleStoresAndCheckReboot();
        // The window check runs only when a reboot is needed, by short-circuit. For example, a
        // change while provisioning is pending in IN_ADMIN_COMPLIANCE_WINDOW is stored, but no
        // restart happens.
        if (isRebootRequired && (!isInAdminComplianceWindow())) {
            // Cleanup must come first, since rebootProcess calls System.exit and nothing after it
            // runs.
            deviceCleanupManager.startDeviceCleanUp();
            LOGGER.warn("restarting agent");
            toggleRouter.rebootProcess();

        } else {
            LOGGER.debug("Skip restarting as device is in IN_ADMIN_COMPLIANCE_WINDOW or isRebootRequired = {}",
                    isRebootRequired);
        }
        toggleRouter.fetchAndPrintActiveToggles();
        return ScriptResult.OK;
    }

    private boolean isInAdminComplianceWindow() {
        return setupWizardInfo.isProvisioningPending() &&
                ProvisioningStateStorage.State.IN_ADMIN_COMPLIANCE_WINDOW ==
                        provisioningStateStorage.getProvisioningState();
    }
}
