package net.quaritor.mobicontrol.messagebus;

import java.util.List;

/**
 * How a message is handed to its listeners, in particular what happens when one of them fails.
 * Instances come from {@link Senders}.
 */
public interface Sender {

    /**
     * @param listeners the listeners of the message, highest priority first
     * @throws MessageBusException when a listener failed
     */
    void send(Message message, List<MessageListener> listeners) throws MessageBusException;
}
