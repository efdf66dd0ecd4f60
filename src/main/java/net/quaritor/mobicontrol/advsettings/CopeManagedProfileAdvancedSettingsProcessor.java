/*
 * Handles the managed-profile side of a COPE device, subscribing to both the post-startup message
 * and the logging-update message the device-side processor sends. On startup it only applies the
 * stored logging settings. On an update it first queues a task that saves the received entries
 * into the Logging section, then calls apply, so the save task sits ahead of the apply task in the
 * pipeline.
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

/**
 * Dedicated process for managed profile in COPE device model.
 *
 */
@Subscriber
public class CopeManagedProfileAdvancedSettingsProcessor extends AdvancedSettingsProcessor {

	@Inject
	public CopeManagedProfileAdvancedSettingsProcessor(final AdvancedSettingsStorage settings,
			final MessageBus messageBus,
			final ExecutionPipeline executionPipeline,
			final Logger logger) {
		super(settings, messageBus, executionPipeline, logger);
	}

	/**
	 * Replaces the base subscription to add the update destination. Both destinations arrive here
	 * and are separated by destination in handleMessageDestination.
	 */
	@Subscribe({@To("net.quaritor.mobicontrol.lifecycle.post_startup"),
			@To("net.quaritor.mobicontrol.COPE_LOG_CONFIGURATION_UPDATE")})
	@Override
	protected void onAgentStart(final Message message) {
		handleMessageDestination(message);
	}

	private void handleMessageDestination(final Message message) {
		switch (message.getDestination()) {
			case "net.quaritor.mobicontrol.lifecycle.post_startup":
				apply();
				break;
			case "net.quaritor.mobicontrol.COPE_LOG_CONFIGURATION_UPDATE":
				handleCopeLogConfigurationUpdate(message);
				// apply runs even when the update was skipped for being empty or carrying another
				// action, so the logger is reconfigured from storage either way.
				apply();
				break;
			default:
				break;
		}
	}

	private void handleCopeLogConfigurationUpdate(final Message message) {
        // Only a non-empty payload with the action apply_configuration is stored; anything else
        // leaves the stored settings untouched.
        if(!message.getExtraData().isEmpty() && "apply_configuration".equals(message.getAction())) {
            executionPipeline.submit(new SimpleTask<Void, MobiControlException>() {
                @Override
                protected void executeInternal() {
                    // The Logging section is read inside the task, when it runs, and the message
                    // entries are merged into that copy before it is saved.
                    settings.storeConfigurationFromMessageDataToStorage(settings.getStorageLogConfiguration(), message.getExtraData());
                }
            });
        }

	}

}
