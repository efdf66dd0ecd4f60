/*
 * Receives messages sent to the add-log-event bus address, takes the EventMessage stored under the
 * LOG_MESSAGE extra, and records it again in the injected EventJournal at the level that matches
 * its type. Messages that carry no such extra are ignored.
 */
package net.quaritor.mobicontrol.event;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.To;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens for add log event messages from the message bus
 * to be added into the event log through the event journal
 */
@Subscribe(@To("net.quaritor.mobicontrol.ADD_LOG_EVENT"))
public class LogEventListener implements MessageListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(LogEventListener.class);

    private final EventJournal eventJournal;

    @Inject
    public LogEventListener(EventJournal eventJournal) {

        this.eventJournal = eventJournal;
    }

    @Override
    public void receive(Message message) throws MessageListenerException {
        // The extra is cast directly to EventMessage, so senders must store an EventMessage under
        // this key.
        EventMessage eventMessage = (EventMessage) message.getExtraData().getObject(EventConstants.LOG_MESSAGE);

        if (eventMessage != null) {
            logEvent(eventMessage);
        }
    }

    /**
     * Only the message text is passed on to the journal; the event's own time and time zone are
     * not forwarded by these calls.
     */
    private void logEvent(EventMessage eventMessage) {
        EventMessageType eventMessageType = eventMessage.getType();

        switch (eventMessageType) {
            case EVENT_LOG_INFO:
                eventJournal.infoEvent(eventMessage.getMessage());
                break;
            case EVENT_LOG_WARNING:
                eventJournal.warningEvent(eventMessage.getMessage());
                break;
            case EVENT_LOG_ERROR:
                eventJournal.errorEvent(eventMessage.getMessage());
                break;
            // Reached only by an EventMessageType constant other than the three handled above;
            // such an event is written to the logger and not to the journal.
            default:
                LOGGER.error("Unsupported event log type! Event[{}] Type[{}]", eventMessage.getMessage(), eventMessageType);
        }
    }
}
