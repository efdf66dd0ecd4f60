package net.quaritor.mobicontrol.vpn;

import java.util.ArrayList;
import java.util.Collection;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminTask;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processor.BaseAdminReportingFeatureProcessor;
import net.quaritor.mobicontrol.processor.ReportingFeatureTaskExecutor;
import net.quaritor.mobicontrol.settings.BasePayloadStorage;

/**
 * Base of the VPN processors: removing the profiles that are no longer in the payload runs as a
 * separate admin task on the execution pipeline.
 */
public abstract class BaseVpnSettingsFeatureProcessor extends BaseAdminReportingFeatureProcessor {

    protected BaseVpnSettingsFeatureProcessor(final AdminContext adminContext,
                                              final ExecutionPipeline executionPipeline,
                                              final ReportingFeatureTaskExecutor taskExecutor,
                                              final BasePayloadStorage storage) {
        super(adminContext, executionPipeline, taskExecutor, storage);
    }

    protected void scheduleDeleteOrphanedProfiles(final Collection<VpnProfile> currentProfiles) {
        // A copy, so the task does not see later changes to the caller's list.
        final Collection<VpnProfile> profiles = new ArrayList<>(currentProfiles);
        SimpleTask<Void, MobiControlException> task = new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() {
                deleteOrphanedProfiles(profiles);
            }
        };
        getExecutionPipeline().submit(new AdminTask(task, getAdminContext()));
    }

    /**
     * Removes the profiles the managers hold that are not among the current ones.
     */
    protected abstract void deleteOrphanedProfiles(Collection<VpnProfile> currentProfiles);
}
