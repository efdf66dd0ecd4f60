/*
 * Queues report-wrapped feature tasks on the execution pipeline. Normal submissions become a
 * SelfPurgingReportingTask inside an AdminTask with the injected admin context.
 * resubmitTaskIfStuckPending checks the report service for leftover reports of a payload type and
 * queues either a failure report or a re-apply. Other methods send a pending-user-action status or
 * queue a failure report directly. All tasks share the injected InstallationStatusNotifier.
 */
package net.quaritor.mobicontrol.processor;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminTask;
import net.quaritor.mobicontrol.installconfig.InstallationStatus;
import net.quaritor.mobicontrol.installconfig.InstallationStatusNotifier;
import net.quaritor.mobicontrol.installconfig.InstallationType;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.reporting.FeatureTask;
import net.quaritor.mobicontrol.reporting.PayloadType;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SelfPurgingTaskHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(SelfPurgingTaskHelper.class);
    private final AdminContext adminContext;
    private final ExecutionPipeline executionPipeline;
    private final ReportingFeatureTaskExecutor reportingFeatureTaskExecutor;
    private final InstallationStatusNotifier installationStatusNotifier;

    @Inject
    public SelfPurgingTaskHelper(AdminContext adminContext,
                                 ExecutionPipeline executionPipeline,
                                 ReportingFeatureTaskExecutor reportingFeatureTaskExecutor,
                                 InstallationStatusNotifier installationStatusNotifier) {
        this.adminContext = adminContext;
        this.executionPipeline = executionPipeline;
        this.reportingFeatureTaskExecutor = reportingFeatureTaskExecutor;
        this.installationStatusNotifier = installationStatusNotifier;
    }

    /**
     * Convenience overload with no report params, so the report gets no extras.
     */
    public void submitTask(FeatureTask featureTask,
                           PayloadType payloadType,
                           PayloadIdSource payloadIdSource) {
        submitTask(featureTask, payloadType, payloadIdSource, null);
    }

    public void submitTask(FeatureTask featureTask,
                           PayloadType payloadType,
                           PayloadIdSource payloadIdSource,
                           KeyValueString reportParams) {
        // submitTask does not run the feature task itself; the pipeline executes the AdminTask
        // that wraps it.
        SelfPurgingReportingTask selfPurgingReportingTask = new SelfPurgingReportingTask(featureTask,
                reportingFeatureTaskExecutor,
                payloadType,
                payloadIdSource,
                reportParams,
                installationStatusNotifier);
        executionPipeline.submit(new AdminTask(selfPurgingReportingTask, adminContext));
    }

    public void sendPendingInstallationStatus(PayloadIdSource payloadIdSource) {
        // Only notifies the installation status; no feature report is created or changed.
        installationStatusNotifier.send(InstallationType.PAYLOAD, payloadIdSource.getPayloadId(), InstallationStatus.PENDING_USER_ACTION);
    }

    /**
     * Returns true when a task was queued, and false when the service holds neither reapplying nor
     * pending reports of this type. The reapplying check comes first, so a type that has both
     * kinds is reported as failed and never re-applied again. For example, if a REAPPLYING report
     * written by ReapplyReportingTask.setInitialStatus is still present, the call queues
     * PurgeSelfAndSendFailureReportingTask instead of another ReapplyReportingTask.
     */
    public boolean resubmitTaskIfStuckPending(FeatureTask featureTask,
                                              PayloadType payloadType,
                                              PayloadIdSource payloadIdSource) {
        if (reportingFeatureTaskExecutor.getFeatureReportService().hasReapplyingReportsOfType(payloadType)) {
            // A previous re-apply never finished: report failure instead of re-applying again.
            LOGGER.debug("{} seems to be causing an infinite restart loop. Take no action and report as failed.", payloadType);
            executionPipeline.submit(new AdminTask(new PurgeSelfAndSendFailureReportingTask(reportingFeatureTaskExecutor,
                    payloadType,
                    payloadIdSource,
                    installationStatusNotifier),
                    adminContext));

        } else if (reportingFeatureTaskExecutor.getFeatureReportService().hasPendingReportsOfType(payloadType)) {
            // A pending report was left behind, so the payload is applied again.
            LOGGER.debug("Device has unexpected state for {} payload. Something must have happened. Perhaps agent restart in the middle of applying? " +
                    "Re-applying payload to fix this.", payloadType);
            // ReapplyReportingTask marks its initial report REAPPLYING, which is what the first
            // check looks for on the next call.
            executionPipeline.submit(new AdminTask(new ReapplyReportingTask(featureTask,
                    reportingFeatureTaskExecutor,
                    payloadType,
                    payloadIdSource,
                    installationStatusNotifier),
                    adminContext));

        } else {
            return false;
        }
        return true;
    }

    public void submitPurgeSelfAndSendFailureReportingTask(ReportingFeatureTaskExecutor reportingFeatureTaskExecutor,
                                                           PayloadType payloadType,
                                                           PayloadIdSource payloadIdSource) {
        // Queued as given rather than wrapped in an AdminTask, and built with the executor passed
        // in instead of the injected one.
        executionPipeline.submit(new PurgeSelfAndSendFailureReportingTask(reportingFeatureTaskExecutor,
                payloadType,
                payloadIdSource,
                installationStatusNotifier));
    }
}
