/*
 * Base for feature processors that keep the pipeline-based apply, wipe and rollback inherited from
 * BaseAdminFeatureProcessor. It also offers reporting variants that hand the same doApply and
 * doWipe bodies to a ReportingFeatureTaskExecutor. Each reporting call passes the subclass's
 * payload type and this processor's payload storage. The overloads taking a KeyValueString forward
 * it as the payload name. Sending the pending installation status goes through the same executor
 * and storage.
 */
package net.quaritor.mobicontrol.processor;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.reporting.FeatureReportService;
import net.quaritor.mobicontrol.reporting.PayloadType;
import net.quaritor.mobicontrol.settings.BasePayloadStorage;
import net.quaritor.mobicontrol.util.KeyValueString;

public abstract class BaseAdminReportingFeatureProcessor  extends BaseAdminFeatureProcessor implements ReportingFeatureProcessor {

    /**
     * Shared by every reporting call and by getFeatureReportService.
     */
    private final ReportingFeatureTaskExecutor taskExecutor;
    private final BasePayloadStorage storage;

    protected BaseAdminReportingFeatureProcessor(final AdminContext adminContext,
            final ExecutionPipeline executionPipeline,
            final ReportingFeatureTaskExecutor taskExecutor,
            final BasePayloadStorage storage) {
        super(adminContext, executionPipeline);
        this.taskExecutor = taskExecutor;
        this.storage = storage;
    }

    @Override
    public void applyWithReporting() throws FeatureProcessorException {
        // doApply is handed to the executor as a method reference here, instead of being wrapped
        // in an AdminTask and submitted to the pipeline as apply() does.
        taskExecutor.executeWithReporting(getPayloadType(), storage, this::doApply);
    }

    @Override
    public void applyWithReporting(KeyValueString payloadName) throws FeatureProcessorException {
        taskExecutor.executeWithReporting(getPayloadType(), storage, payloadName, this::doApply);
    }

    @Override
    public void wipeWithReporting() throws FeatureProcessorException {
        taskExecutor.executeWithReporting(getPayloadType(), storage, this::doWipe);
    }

    @Override
    public void wipeWithReporting(KeyValueString payloadName) throws FeatureProcessorException {
        taskExecutor.executeWithReporting(getPayloadType(), storage, payloadName, this::doWipe);
    }

    @Override
    public void sendPendingInstallationStatus() {
        taskExecutor.sendPendingInstallationStatus(getPayloadType(), storage);
    }

    protected FeatureReportService getFeatureReportService() {
        return taskExecutor.getFeatureReportService();
    }

    /**
     * Subclasses supply the payload type passed in every reporting call and in
     * sendPendingInstallationStatus.
     */
    protected abstract PayloadType getPayloadType();
}
