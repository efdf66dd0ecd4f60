/*
 * Records a script log message in the local event journal, then forwards the same text over the
 * message bus, tagged with its level and the CUSTOM_MESSAGE event. The three public level methods
 * differ only in the journal call and the LogLevel they pass to sendMessage.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.ds.message.DsMessageMaker;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageBusException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogCommandHelper {
	private static final Logger LOGGER = LoggerFactory.getLogger(LogCommandHelper.class);

	private final EventJournal journal;

	private final MessageBus messageBus;

	private final DsMessageMaker dsMessageMaker;


	@Inject
	LogCommandHelper(final EventJournal journal, final MessageBus messageBus, final DsMessageMaker dsMessageMaker) {
		this.journal = journal;
		this.messageBus = messageBus;
		this.dsMessageMaker = dsMessageMaker;
	}

	public void error(final String message) {
		journal.errorEvent(message);
		sendMessage(message, LogLevel.ERROR);
	}

	public void warn(final String message) {
		journal.warningEvent(message);
		sendMessage(message, LogLevel.WARN);
	}

	public void info(final String message) {
		journal.infoEvent(message);
		sendMessage(message, LogLevel.INFO);
	}

	/**
	 * A MessageBusException is logged and swallowed, so the journal entry written first stays and
	 * the caller never sees the send failure.
	 */
	private void sendMessage(String message, LogLevel logLevel) {
		try {
			messageBus.sendMessage(dsMessageMaker.make(message, McEvent.CUSTOM_MESSAGE, logLevel));
		} catch (MessageBusException e) {
			LOGGER.error("Error sending Message to DS during log command", e);
		}
	}
}
