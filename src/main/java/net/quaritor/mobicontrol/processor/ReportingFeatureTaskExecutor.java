package net.quaritor.mobicontrol.processor;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminTask;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.reporting.FeatureReport;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import net.quaritor.mobicontrol.reporting.FeatureTask;
import net.quaritor.mobicontrol.reporting.PayloadType;
import net.quaritor.mobicontrol.util.KeyValueString;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs feature tasks so that their outcome is recorded as a FeatureReport. It also exposes the
 * report service to the reporting tasks that share it.
 */
public class ReportingFeatureTaskExecutor {
    private static final Logger LOGGER = LoggerFactory.getLogger(ReportingFeatureTaskExecutor.class);

    private final AdminContext adminContext;
    private final ExecutionPipeline executionPipeline;
    private final FeatureReportService featureReportService;

    @Inject
    public ReportingFeatureTaskExecutor(AdminContext adminContext,
                                        ExecutionPipeline executionPipeline,
                                        FeatureReportService featureReportService) {
        this.adminContext = adminContext;
        this.executionPipeline = executionPipeline;
        this.featureReportService = featureReportService;
    }

    /**
     * Enqueue task whose result is reported through a {@link FeatureReport}
     *
     * @param payloadType       payload type of task
     * @param payloadIdSource   source of payload id
     * @param featureTask       the feature task
     */
    public void executeWithReporting(final PayloadType payloadType,
                                     final PayloadIdSource payloadIdSource,
                                     final FeatureTask featureTask) {

        // Same as the overload below with null report params.
        executeWithReporting(payloadType, payloadIdSource, null, featureTask);
    }

    /**
     * Enqueue task whose result is reported through a {@link FeatureReport}
     *
     * @param payloadType       payload type of task
     * @param payloadIdSource   source of payload id
     * @param reportParams      key value data to be sent as params of the report
     * @param featureTask       the feature task
     */
    public void executeWithReporting(final PayloadType payloadType,
                                     final PayloadIdSource payloadIdSource,
                                     final KeyValueString reportParams,
                                     final FeatureTask featureTask) {

        LOGGER.debug("PayloadType = {} PayloadTypeId = {}", payloadType, payloadIdSource.getPayloadTypeId());

        SimpleTask simpleTask = new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() {
                // The report is built when the pipeline runs the task, not at submit time, so
                // payloadIdSource and reportParams are read at that later point.
                FeatureReport featureReport = FeatureReport.createReport(payloadType, reportParams, payloadIdSource);
                featureReportService.exec(featureReport, featureTask);
            }
        };

        // This only enqueues the work. The feature task runs under adminContext when the pipeline
        // executes the AdminTask.
        executionPipeline.submit(new AdminTask(simpleTask, adminContext));
    }

    /**
     * Sends PendingInstallation Status to Server
     *
     * @param payloadType       payload type of task
     * @param payloadIdSource   source of payload id
     */
    public void sendPendingInstallationStatus(final PayloadType payloadType,
                                              final PayloadIdSource payloadIdSource) {
        LOGGER.debug("Sending PendingInstallation Status PayloadType = {} PayloadTypeId = {}", payloadType, payloadIdSource.getPayloadTypeId());
        // Unlike executeWithReporting, this runs on the calling thread, not through the pipeline,
        // and passes no report params.
        FeatureReport featureReport = FeatureReport.createReport(payloadType, null , payloadIdSource);
        featureReportService.updatePendingInstallStatus(featureReport);
    }
    public FeatureReportService getFeatureReportService() {
        return featureReportService;
    }
}
