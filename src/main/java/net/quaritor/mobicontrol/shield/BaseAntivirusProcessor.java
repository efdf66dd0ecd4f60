/*
 * Base for antivirus feature processors that ties them to message-bus events. An agent-wipe
 * message runs doWipe, and the post-startup lifecycle message queues a task on the execution
 * pipeline that calls the subclass's activateOnAgentStart, logging a LicenseActivationException
 * with the feature name instead of propagating it. Rollback only logs. Subclasses supply
 * activation, enablement, feature name, empty-config and cleanup behaviour, and get the schedule
 * processor through the protected ssProcessor field.
 */
package net.quaritor.mobicontrol.shield;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processor.BaseAdminReportingFeatureProcessor;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;
import net.quaritor.mobicontrol.processor.ReportingFeatureTaskExecutor;
import net.quaritor.mobicontrol.settings.BasePayloadStorage;
import net.quaritor.mobicontrol.shield.activation.LicenseActivationException;
import net.quaritor.mobicontrol.shield.activation.SsScheduleProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract  class BaseAntivirusProcessor extends BaseAdminReportingFeatureProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseAntivirusProcessor.class);
    protected final SsScheduleProcessor ssProcessor;

    protected BaseAntivirusProcessor(SsScheduleProcessor ssProcessor, AdminContext context, ExecutionPipeline pipeline, ReportingFeatureTaskExecutor reportingFeatureTaskExecutor, BasePayloadStorage basePayloadStorage) {
        super(context, pipeline, reportingFeatureTaskExecutor, basePayloadStorage);
        this.ssProcessor = ssProcessor;
    }

    @Override
    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void wipe() throws FeatureProcessorException {
        doWipe();
    }

    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void agentStart() {
        // Activation runs as a pipeline task rather than inside the message handler, so the
        // startup notification returns without waiting for it.
        getExecutionPipeline().submit(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() {
                try {
                    activateOnAgentStart();
                } catch (LicenseActivationException e) {
                    // Only LicenseActivationException is caught here; the failure is logged and
                    // the agent continues starting.
                    LOGGER.error("failed to re-apply feature: {}", getFeatureName(), e);
                }
            }
        });
    }

    @Override
    protected void doRollback() throws FeatureProcessorException {
        // Nothing is undone on rollback; it only records that rollback was reached.
        LOGGER.debug("rollback done");
    }

    /**
     * Applies the current activation state of the Feature (for instance after agent is restarted)
     *
     * @throws LicenseActivationException if activation fails
     */
    protected abstract void activateOnAgentStart() throws LicenseActivationException;

    protected abstract boolean isEnabled();

    protected abstract String getFeatureName();

    protected abstract void applyEmptyConfig();

    protected abstract void clean();

}
