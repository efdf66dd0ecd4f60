/*
 * Applies the agent's logging settings once startup has finished. On the post-startup message,
 * apply queues a task on the execution pipeline that reconfigures the logger from stored settings
 * and then sends the LOAD_CONFIG service command. Subclasses override apply or onAgentStart and
 * reuse the protected settings and pipeline fields.
 */
package net.quaritor.mobicontrol.advsettings;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.service.ServiceCommand;

/**
 * Process Message bus commands related to Agent's advanced settings.
 */
@Subscriber
public class AdvancedSettingsProcessor {
    protected final AdvancedSettingsStorage settings;
    private final  MessageBus messageBus;
    protected final ExecutionPipeline executionPipeline;
    private final Logger logger;

    @Inject
    public AdvancedSettingsProcessor(final AdvancedSettingsStorage settings,
                                     final MessageBus messageBus,
                                     final ExecutionPipeline executionPipeline,
                                     final Logger logger) {
        this.settings = settings;
        this.messageBus = messageBus;
        this.executionPipeline = executionPipeline;
        this.logger = logger;
    }

    /**
     * Only the destination matters here; the message content is never read, and the whole job is
     * handed to apply.
     */
    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_startup"))
    protected void onAgentStart(final Message message) {
        apply();
    }

    public void apply() {
        // The work runs as a pipeline task rather than on the caller's thread. The logger is
        // configured before LOAD_CONFIG is sent, so any reload it triggers comes after the new
        // logging settings are in place.
        executionPipeline.submit(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() {
                logger.configure(settings.getLoggingConfiguration());
                messageBus.sendMessageSilently(ServiceCommand.LOAD_CONFIG.asMessage());
            }
        });
    }
}
