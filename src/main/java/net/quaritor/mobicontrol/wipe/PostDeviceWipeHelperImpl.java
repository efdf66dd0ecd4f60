/*
 * Carries out the post-wipe steps by wrapping each one in a task and submitting it to the injected
 * execution pipeline. One task sends a post-agent-wipe message on the message bus. The other asks
 * the screen manager to start the welcome screen. The two methods share no state beyond their
 * injected collaborators, and nothing in this class orders one before the other.
 */
package net.quaritor.mobicontrol.wipe;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.Senders;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PostDeviceWipeHelperImpl implements PostDeviceWipeHelper {

	private static final Logger LOGGER = LoggerFactory.getLogger(PostDeviceWipeHelperImpl.class);

	private final PostDeviceWipeScreenManager wipeScreenLauncher;
	private final MessageBus messageBus;
	private final ExecutionPipeline executionPipeline;

	@Inject
	public PostDeviceWipeHelperImpl(final PostDeviceWipeScreenManager wipeScreenLauncher,
			final MessageBus messageBus,
			final ExecutionPipeline executionPipeline) {
		this.wipeScreenLauncher = wipeScreenLauncher;
		this.messageBus = messageBus;
		this.executionPipeline = executionPipeline;

	}

	@Override
	public void doPostAgentWipe() {

		this.executionPipeline.submit(new SimpleTask<Object, Throwable>() {

			@Override
			protected void executeInternal() {
				LOGGER.debug("firing  POST_AGENT_WIPE");
				// The message has only a destination and no payload; the sender is built with the
				// continue-on-failure option.
				messageBus.sendMessageSilently(Message.forDestination("net.sotimobicontrol.POST_AGENT_WIPE"), Senders.continueOnFailure());

			}
		});
	}

	@Override
	public void doPostSettingsRequired() {
		this.executionPipeline.submit(new SimpleTask<Object, Throwable>() {

			@Override
			protected void executeInternal() {
				// The screen manager is the only collaborator this task touches; the message bus
				// is not used here.
				wipeScreenLauncher.startWelcomeScreen();
			}
		});
	}

}
