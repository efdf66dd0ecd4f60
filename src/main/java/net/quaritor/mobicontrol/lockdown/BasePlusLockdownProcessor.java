/*
 * Extends the enterprise lockdown processor, using the inherited lockdownStorage and
 * homeLauncherManager. After each type update it persists the new lockdown type, and it makes the
 * kiosk the default home when soft lockdown is on. It widens when the launcher is restored, and it
 * redefines how a lockdown type change is detected. Three overrides run or consult the superclass
 * first; the polling check replaces it outright.
 */
package net.quaritor.mobicontrol.lockdown;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.launcher.HomeLauncherManager;
import net.quaritor.mobicontrol.license.MdmLicenseState;
import net.quaritor.mobicontrol.lockdown.speed.SpeedTracker;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.network.NetworkInfo;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.processor.ReportingFeatureTaskExecutor;
import net.quaritor.mobicontrol.processor.SelfPurgingTaskHelper;
import net.quaritor.mobicontrol.script.ScriptFileExecutor;

/**
 * Base plus Implementation of EnterpriseLockdownProcessor.
 */
public abstract class BasePlusLockdownProcessor extends EnterpriseLockdownProcessor {

    /**
     * Package-private; passes every dependency unchanged to the superclass.
     */
    BasePlusLockdownProcessor(
            final LockdownStorage lockdownStorage,
            final SpeedTracker speedTracker,
            final AdminContext context,
            final ExecutionPipeline executionPipeline,
            final MessageBus messageBus,
            final LockdownTemplateService lockdownTemplateService,
            final LockdownRestrictionsService lockdownRestrictionsService,
            final LockdownLauncherService lockdownLauncherService,
            final Environment environment,
            final ScriptFileExecutor scriptFileExecutor,
            final MdmLicenseState mdmLicenseState,
            final ReportingFeatureTaskExecutor reportingFeatureTaskExecutor,
            final NetworkInfo networkInfo,
            final HomeLauncherManager homeLauncherManager,
            final DrawOverAppsPermissionHelper drawOverAppsPermissionHelper,
            final SamsungPackageDisablingService samsungPackageDisablingService,
            final SelfPurgingTaskHelper selfPurgingTaskHelper,
            final SimStateHelper simStateHelper
    ) {
        super(lockdownStorage, speedTracker, context, executionPipeline, messageBus, lockdownTemplateService, lockdownRestrictionsService,
                lockdownLauncherService, environment, scriptFileExecutor, mdmLicenseState, reportingFeatureTaskExecutor,
                networkInfo, homeLauncherManager, drawOverAppsPermissionHelper, samsungPackageDisablingService, selfPurgingTaskHelper, simStateHelper
        );
    }

    @Override
    protected void updateLockdownType() {
        super.updateLockdownType();
        // Runs after the inherited update, so the stored type is written once that update has
        // finished.
        this.lockdownStorage.storeNewLockdownTypeInLocalStorage();
    }

    @Override
    protected void replaceLauncherWithKiosk() {
        super.replaceLauncherWithKiosk();

        if (this.lockdownStorage.isSoftLockdownEnabled()) {
            // The home default is changed only under soft lockdown; otherwise only the inherited
            // replacement runs.
            this.homeLauncherManager.setKioskToDefaultHome();
        }
    }

    @Override
    protected boolean shouldRestoreLauncher() {
        // Also true when a default home was saved and soft lockdown is on. For example, super
        // false, saved true and soft true give true.
        return super.shouldRestoreLauncher() || (this.homeLauncherManager.isDefaultHomeSaved() && this.lockdownStorage.isSoftLockdownEnabled());
    }

    @Override
    protected boolean isPollingLockdownTypeChanged() {
        // Detects a change by comparing the current soft-lockdown flag with the one storage says
        // should now apply. For example, current true and expected false give true.
        return this.lockdownStorage.isSoftLockdownEnabled() != this.lockdownStorage.shouldNowBeSoftLockdownEnabled();
    }
}
