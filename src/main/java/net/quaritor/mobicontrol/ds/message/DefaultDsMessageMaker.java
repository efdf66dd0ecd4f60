package net.quaritor.mobicontrol.ds.message;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.messagebus.Message;

/**
 * Wraps the text in a server event-log message; the log level is INFO unless given.
 */
public class DefaultDsMessageMaker implements DsMessageMaker {

    @Override
    public Message make(final String messageText, final McEvent mcEventId) {
        return make(messageText, mcEventId, LogLevel.INFO);
    }

    @Override
    public Message make(final String messageText, final McEvent mcEventId, final LogLevel logLevel) {
        return new BaseDsMessage(messageText, mcEventId, logLevel).toBusMessage();
    }
}
