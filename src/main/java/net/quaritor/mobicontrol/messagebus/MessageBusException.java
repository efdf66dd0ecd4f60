package net.quaritor.mobicontrol.messagebus;

/**
 * A listener failed to receive a message sent synchronously.
 */
public class MessageBusException extends Exception {

    public MessageBusException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
