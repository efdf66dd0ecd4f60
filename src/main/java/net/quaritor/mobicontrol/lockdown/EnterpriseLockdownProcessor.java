/*
 * Lockdown processor variant that refuses to proceed without an activated MDM license. All
 * lockdown behaviour comes from DefaultLockdownProcessor, and this class supplies only the license
 * check hook that the superclass declares. The constructor takes one dependency more than the
 * superclass needs, the MdmLicenseState, and forwards all the others unchanged.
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
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.processor.ReportingFeatureTaskExecutor;
import net.quaritor.mobicontrol.processor.SelfPurgingTaskHelper;
import net.quaritor.mobicontrol.script.ScriptFileExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnterpriseLockdownProcessor extends DefaultLockdownProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(EnterpriseLockdownProcessor.class);

    /**
     * Queried on every license check rather than cached, so activation or deactivation is seen at
     * the next check.
     */
    private final MdmLicenseState mdmLicenseState;

    /**
     * Package-private, so instances come from the Guice injector or from code in this package.
     */
    @Inject
    EnterpriseLockdownProcessor(final LockdownStorage lockdownStorage,
                                final SpeedTracker speedTracker,
                                final AdminContext adminContext,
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
                                final SimStateHelper simStateHelper) {
        super(lockdownStorage, speedTracker, adminContext, executionPipeline, messageBus, lockdownTemplateService,
                lockdownRestrictionsService, lockdownLauncherService, environment, scriptFileExecutor,
                reportingFeatureTaskExecutor, networkInfo, homeLauncherManager, drawOverAppsPermissionHelper, samsungPackageDisablingService, selfPurgingTaskHelper,
                simStateHelper);
        // Stored after the super call, because the superclass does not receive or keep the license
        // state.
        this.mdmLicenseState = mdmLicenseState;
    }

    /**
     * Declared final, so no subclass can remove the license requirement.
     */
    @Override
    protected final void checkForRequiredLicense() throws FeatureProcessorException {
        // Without an activated license, this throws a FeatureProcessorException tagged "lockdown",
        // so the caller gets a failure instead of a silent return; with a license, the method
        // returns with no effect.
        if (!mdmLicenseState.isLicenseActivated()) {
            LOGGER.debug("failed - Mdm license required");
            throw new FeatureProcessorException("lockdown", "MDM license required");
        }
    }
}
