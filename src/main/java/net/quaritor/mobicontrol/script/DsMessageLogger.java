/*
 * Sends error and warning text to the server as CUSTOM_MESSAGE events. DsMessageMaker builds each
 * event at the matching LogLevel, and the message bus's silent send delivers it. Only error also
 * writes the text to the local debug log.
 */
package net.quaritor.mobicontrol.script;

import com.google.inject.Inject;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.ds.message.DsMessageMaker;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.messagebus.MessageBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DsMessageLogger {
    private static final Logger LOGGER = LoggerFactory.getLogger(DsMessageLogger.class);
    private final MessageBus messageBus;
    private final DsMessageMaker dsMessageMaker;

    @Inject
    public DsMessageLogger(MessageBus messageBus, DsMessageMaker dsMessageMaker) {
        this.messageBus = messageBus;
        this.dsMessageMaker = dsMessageMaker;
    }

    public void error(String message) {
        LOGGER.debug("error message is: {}", message);
        sendMessageToDsSilently(message, LogLevel.ERROR);
    }

    public void warn(String message) {
        sendMessageToDsSilently(message, LogLevel.WARN);
    }

    private void sendMessageToDsSilently(String message, LogLevel level) {
        messageBus.sendMessageSilently(dsMessageMaker.make(message, McEvent.CUSTOM_MESSAGE, level));
    }
}
