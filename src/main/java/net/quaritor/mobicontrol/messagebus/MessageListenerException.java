/*
 * Carries the cause of a listener's failure; senders wrap it again in MessageBusException.
 */
package net.quaritor.mobicontrol.messagebus;

public class MessageListenerException extends Exception {

    public MessageListenerException(final Throwable cause) {
        super(cause);
    }
}
