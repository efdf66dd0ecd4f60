/*
 * A lockdown processor that takes all collaborators by injection and passes them unchanged to
 * BasePlusLockdownProcessor. It changes only the rule for when the draw-over-apps permission is
 * required, adding storage's status-bar-expansion setting as one more reason to need it.
 */
package net.quaritor.mobicontrol.lockdown;

import com.google.inject.Inject;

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

public class PlusLockdownProcessor extends BasePlusLockdownProcessor {
    /**
     * This package-private constructor is used by Guice and forwards every argument to the base
     * class in the same order.
     */
    @Inject
    PlusLockdownProcessor(LockdownStorage lockdownStorage, SpeedTracker speedTracker,
                                 AdminContext context, ExecutionPipeline executionPipeline, MessageBus messageBus,
                                 LockdownTemplateService lockdownTemplateService, LockdownRestrictionsService lockdownRestrictionsService,
                                 LockdownLauncherService lockdownLauncherService, Environment environment,
                                 ScriptFileExecutor scriptFileExecutor, MdmLicenseState mdmLicenseState,
                                 ReportingFeatureTaskExecutor reportingFeatureTaskExecutor, NetworkInfo networkInfo,
                                 HomeLauncherManager homeLauncherManager,
                                 DrawOverAppsPermissionHelper drawOverAppsPermissionHelper,
                                 SamsungPackageDisablingService samsungPackageDisablingService,
                                 SelfPurgingTaskHelper selfPurgingTaskHelper, SimStateHelper simStateHelper) {
        super(lockdownStorage, speedTracker, context, executionPipeline, messageBus, lockdownTemplateService,
                lockdownRestrictionsService, lockdownLauncherService, environment, scriptFileExecutor, mdmLicenseState,
                reportingFeatureTaskExecutor, networkInfo, homeLauncherManager, drawOverAppsPermissionHelper,
                samsungPackageDisablingService, selfPurgingTaskHelper, simStateHelper);
    }

    /**
     * Required when storage says status bar expansion should be disabled. Otherwise the base class
     * decides, and short-circuiting skips the base check when the storage flag is set.
     */
    @Override
    protected boolean isDrawOverPermissionRequired() {
        return lockdownStorage.shouldDisableStatusBarExpansion() || super.isDrawOverPermissionRequired();
    }
}
