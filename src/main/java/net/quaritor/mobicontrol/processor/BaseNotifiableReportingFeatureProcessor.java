/*
 * Adds the reporting operations on top of the message-bus subscribed base. The bus-driven apply,
 * wipe and rollback still run as admin tasks. applyWithReporting and wipeWithReporting instead
 * give doApply or doWipe to the ReportingFeatureTaskExecutor, together with the payload type and
 * storage. No reporting variant of rollback exists.
 */
package net.quaritor.mobicontrol.processor;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.reporting.PayloadType;
import net.quaritor.mobicontrol.settings.BasePayloadStorage;
import net.quaritor.mobicontrol.util.KeyValueString;

@Subscriber
public abstract class BaseNotifiableReportingFeatureProcessor extends BaseNotifiableFeatureProcessor implements ReportingFeatureProcessor {

    private final ReportingFeatureTaskExecutor taskExecutor;
    /**
     * Protected, so subclasses can read the payload storage directly; the same instance goes to
     * every reporting call.
     */
    protected final BasePayloadStorage storage;

    protected BaseNotifiableReportingFeatureProcessor(AdminContext adminContext, final ExecutionPipeline executionPipeline,
            final ReportingFeatureTaskExecutor taskExecutor,
            final BasePayloadStorage storage) {
        super(adminContext, executionPipeline);
        this.taskExecutor = taskExecutor;
        this.storage = storage;
    }

    @Override
    public void applyWithReporting() throws FeatureProcessorException {
        // Runs doApply through the executor rather than through the admin-task pipeline path used
        // by apply().
        taskExecutor.executeWithReporting(getPayloadType(), storage, this::doApply);
    }

    @Override
    public void applyWithReporting(KeyValueString payloadName) throws FeatureProcessorException {
        // The KeyValueString is forwarded unchanged to the executor as the payload name.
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

    /**
     * Subclasses choose the payload type used by every reporting call.
     */
    protected abstract PayloadType getPayloadType();
}
