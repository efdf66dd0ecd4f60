package net.quaritor.mobicontrol.ds.message;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.messagebus.Message;

/**
 * Makes event-log messages for the server; without a level they are informational.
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
