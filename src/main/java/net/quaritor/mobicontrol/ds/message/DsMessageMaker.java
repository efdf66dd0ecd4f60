package net.quaritor.mobicontrol.ds.message;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.messagebus.Message;

/**
 * The two overloads differ only in whether the caller supplies the log level.
 */
public interface DsMessageMaker {

    /**
     * Creates new server message for a given type and mc eventId
     *
     * @param messageText message description
     * @param mcEventId   eventId from CommNotifyMsg
     * @return instance of {@link net.quaritor.mobicontrol.messagebus.Message}
     */
    Message make(final String messageText, final McEvent mcEventId);

    /**
     * Creates and returns the new server message
     *
     * @param messageText message description
     * @param mcEventId   eventId from CommNotifyMsg
     * @param logLevel    log level of message
     * @return instance of {@link net.quaritor.mobicontrol.messagebus.Message}
     */
    Message make(final String messageText, final McEvent mcEventId, final LogLevel logLevel);
}
