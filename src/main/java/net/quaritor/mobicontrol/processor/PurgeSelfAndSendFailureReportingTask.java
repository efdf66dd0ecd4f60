/*
 * Pipeline task that records a payload as failed without running any feature work. It stores a
 * FAILURE report for the payload, tells the installation notifier that the payload failed, drops
 * the pending reports of its payload type and then sends the report service's pending reports. The
 * report service is taken from the ReportingFeatureTaskExecutor given to the constructor.
 */
package net.quaritor.mobicontrol.processor;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.installconfig.InstallationStatus;
import net.quaritor.mobicontrol.installconfig.InstallationStatusNotifier;
import net.quaritor.mobicontrol.installconfig.InstallationType;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.reporting.FeatureConfigurationStatus;
import net.quaritor.mobicontrol.reporting.FeatureReport;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import net.quaritor.mobicontrol.reporting.PayloadType;

public class PurgeSelfAndSendFailureReportingTask extends SimpleTask<Void, MobiControlException> {
    private final PayloadType payloadType;
    private final PayloadIdSource payloadIdSource;
    private final InstallationStatusNotifier installationStatusNotifier;
    private final FeatureReportService featureReportService;

    public PurgeSelfAndSendFailureReportingTask(ReportingFeatureTaskExecutor reportingFeatureTaskExecutor,
                                                PayloadType payloadType,
                                                PayloadIdSource payloadIdSource,
                                                InstallationStatusNotifier installationStatusNotifier) {
        this.payloadType = payloadType;
        this.payloadIdSource = payloadIdSource;
        this.installationStatusNotifier = installationStatusNotifier;
        this.featureReportService = reportingFeatureTaskExecutor.getFeatureReportService();
    }

    @Override
    protected void executeInternal() {
        // The report carries only the payload type, the id source and FAILURE status, with no
        // extras or param attached.
        featureReportService.addOrUpdateReport(FeatureReport.builder(payloadType)
                .withPayloadIdSource(payloadIdSource)
                .withStatus(FeatureConfigurationStatus.FAILURE).build());
        installationStatusNotifier.send(InstallationType.PAYLOAD, payloadIdSource.getPayloadId(), InstallationStatus.FAILURE);
        // Purging runs only after the FAILURE report is stored and the notice is sent, and sending
        // the pending reports comes last.
        featureReportService.purgePendingReports(payloadType);
        featureReportService.sendPendingReports();
    }
}
