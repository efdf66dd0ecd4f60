/*
 * Pipeline task that runs one FeatureTask between two report writes. It first stores a report with
 * an initial status and keeps the param the service returns. It then runs the task, and in every
 * outcome it stores the final report with that param, notifies the installation status, purges
 * pending reports of the type and sends the pending reports. Subclasses change only the initial
 * status.
 */
package net.quaritor.mobicontrol.processor;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.installconfig.InstallationStatusNotifier;
import net.quaritor.mobicontrol.installconfig.InstallationType;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.reporting.FeatureConfigurationStatus;
import net.quaritor.mobicontrol.reporting.FeatureReport;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import net.quaritor.mobicontrol.reporting.FeatureTask;
import net.quaritor.mobicontrol.reporting.PayloadType;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelfPurgingReportingTask extends SimpleTask<Void, MobiControlException> {
    private static final Logger LOGGER = LoggerFactory.getLogger(SelfPurgingReportingTask.class);
    private final FeatureTask featureTask;
    private final PayloadType payloadType;
    private final PayloadIdSource payloadIdSource;
    private final KeyValueString reportParams;
    private final InstallationStatusNotifier installationStatusNotifier;
    /**
     * Package-private so that subclasses such as ReapplyReportingTask can write their own initial
     * report.
     */
    final FeatureReportService featureReportService;

    public SelfPurgingReportingTask(FeatureTask featureTask,
                                    ReportingFeatureTaskExecutor reportingFeatureTaskExecutor,
                                    PayloadType payloadType,
                                    PayloadIdSource payloadIdSource,
                                    KeyValueString reportParams,
                                    InstallationStatusNotifier installationStatusNotifier) {

        this.featureTask = featureTask;
        this.payloadType = payloadType;
        this.payloadIdSource = payloadIdSource;
        this.reportParams = reportParams;
        this.installationStatusNotifier = installationStatusNotifier;
        this.featureReportService = reportingFeatureTaskExecutor.getFeatureReportService();
    }

    @Override
    protected void executeInternal() {
        // Written before the task runs, so the service holds a report for this payload while the
        // task is in progress; the returned param is copied onto the final report.
        String initialStatus = setInitialStatus();
        FeatureReport.Builder builder = getReportBuilder().withParam(initialStatus);
        try {
            featureTask.run();

            // Status becomes SUCCESS only when run returns normally; an unchecked exception gets
            // no status set here and still propagates after the finally block.
            builder = builder.withStatus(FeatureConfigurationStatus.SUCCESS);
        } catch (FeatureProcessorException | FeatureProcessorRecoveryException e) {
            LOGGER.error("exception in post reporting task type={} id={}",
                    payloadType,
                    builder.build().getPayloadTypeId(),
                    e);

            // Only these two exceptions are turned into FAILURE; after they are caught, the task
            // completes normally.
            builder = builder.withStatus(FeatureConfigurationStatus.FAILURE);
        } finally {
            // The report is stored and announced even when the task fails unexpectedly
            FeatureReport report = builder.build();
            featureReportService.addOrUpdateReport(report);
            // The flag is true only for a SUCCESS report, so FAILURE or any other status is
            // announced as unsuccessful.
            installationStatusNotifier.send(InstallationType.PAYLOAD, report.getPayloadId(), report.getStatus() == FeatureConfigurationStatus.SUCCESS);
            featureReportService.purgePendingReports(payloadType);

            featureReportService.sendPendingReports();
        }
    }

    /**
     * The default initial marker is UNDEFINED; the param of the report that the service returns is
     * what gets reused.
     */
    String setInitialStatus() {
        return this.featureReportService
                .addOrUpdateReport(getReportBuilder()
                        .withStatus(FeatureConfigurationStatus.UNDEFINED)
                        .build())
                .getParam();
    }

    FeatureReport.Builder getReportBuilder() {
        FeatureReport.Builder builder = FeatureReport.builder(payloadType)
                .withPayloadIdSource(payloadIdSource);
        // Extras are added only when params were given; ReapplyReportingTask always passes null.
        if (reportParams != null) {
            builder = builder.withExtras(reportParams);
        }

        return builder;
    }
}
