/*
 * Variant of SelfPurgingReportingTask used to re-apply a payload. It runs the task and writes the
 * final report the same way, but marks the initial report REAPPLYING instead of UNDEFINED.
 */
package net.quaritor.mobicontrol.processor;

import net.quaritor.mobicontrol.installconfig.InstallationStatusNotifier;
import net.quaritor.mobicontrol.reporting.FeatureConfigurationStatus;
import net.quaritor.mobicontrol.reporting.FeatureTask;
import net.quaritor.mobicontrol.reporting.PayloadType;

public class ReapplyReportingTask extends SelfPurgingReportingTask {
    public ReapplyReportingTask(FeatureTask featureTask,
                                ReportingFeatureTaskExecutor reportingFeatureTaskExecutor,
                                PayloadType payloadType,
                                PayloadIdSource payloadIdSource,
                                InstallationStatusNotifier installationStatusNotifier) {
        // Report params are always null here, so getReportBuilder adds no extras.
        super(featureTask, reportingFeatureTaskExecutor, payloadType, payloadIdSource, null, installationStatusNotifier);
    }

    @Override
    String setInitialStatus() {
        return this.featureReportService
                .addOrUpdateReport(getReportBuilder()
                        .withStatus(FeatureConfigurationStatus.REAPPLYING)
                        .build())
                .getParam();
    }
}
