package net.quaritor.mobicontrol.messagebus;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Senders {

    private static final Logger LOGGER = LoggerFactory.getLogger(Senders.class);

    /**
     * The default: the first failing listener ends the delivery, listeners after it get nothing.
     */
    private static final Sender STOP_ON_FAILURE = (message, listeners) -> {
        for (final MessageListener listener : listeners) {
            try {
                listener.receive(message);
            } catch (MessageListenerException | RuntimeException e) {
                throw new MessageBusException("Listener " + listener + " failed to receive " + message, e);
            }
        }
    };

    /**
     * Every listener gets the message even when an earlier one fails; the first failure is thrown
     * after the last listener, later failures are attached to it as suppressed.
     */
    private static final Sender CONTINUE_ON_FAILURE = (message, listeners) -> {
        MessageBusException failure = null;
        for (final MessageListener listener : listeners) {
            try {
                listener.receive(message);
            } catch (MessageListenerException | RuntimeException e) {
                LOGGER.error("Listener {} failed to receive {}, continuing", listener, message, e);
                if (failure == null) {
                    failure = new MessageBusException("Listener " + listener + " failed to receive " + message, e);
                } else {
                    failure.addSuppressed(e);
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
    };

    private Senders() {
    }

    static Sender stopOnFailure() {
        return STOP_ON_FAILURE;
    }

    public static Sender continueOnFailure() {
        return CONTINUE_ON_FAILURE;
    }
}
