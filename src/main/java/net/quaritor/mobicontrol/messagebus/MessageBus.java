package net.quaritor.mobicontrol.messagebus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Delivers messages to the listeners registered for their destination. A listener registered
 * with an action gets only the messages with that action; one registered with {@link #ANY_ACTION}
 * gets every message of the destination. Listeners receive a message in the order of their
 * {@link Priority}, highest first, then in registration order.
 * <p>
 * Synchronous sends run the listeners on the calling thread; asynchronous sends run them one
 * message at a time on the executor given to the constructor.
 */
public class MessageBus {

    private static final Logger LOGGER = LoggerFactory.getLogger(MessageBus.class);

    static final String ANY_ACTION = "";

    private final ExecutorService asyncExecutor;
    /**
     * Registrations by destination, each list sorted by priority, highest first. Guarded by this.
     */
    private final Map<String, List<Registration>> registrations = new HashMap<>();

    public MessageBus(final ExecutorService asyncExecutor) {
        this.asyncExecutor = asyncExecutor;
    }

    /**
     * Stops at the first listener that fails.
     *
     * @throws MessageBusException when a listener failed
     */
    public void sendMessage(final Message message) throws MessageBusException {
        sendMessage(message, Senders.stopOnFailure());
    }

    public void sendMessage(final Message message, final Sender sender) throws MessageBusException {
        LOGGER.debug("send {}", message);
        sender.send(message, getListeners(message));
    }

    public void sendMessageSilently(final String destination) {
        sendMessageSilently(Message.forDestination(destination));
    }

    /**
     * Like {@link #sendMessage(Message)}, but a failure is logged rather than thrown.
     */
    public void sendMessageSilently(final Message message) {
        sendMessageSilently(message, Senders.stopOnFailure());
    }

    public void sendMessageSilently(final Message message, final Sender sender) {
        try {
            sendMessage(message, sender);
        } catch (MessageBusException e) {
            LOGGER.error("Failed to send {}", message, e);
        }
    }

    public void sendMessageAsync(final String destination) {
        sendMessageAsync(Message.forDestination(destination));
    }

    /**
     * Returns at once; the message is sent silently on the bus's async thread.
     */
    public void sendMessageAsync(final Message message) {
        sendMessageAsync(message, Senders.stopOnFailure());
    }

    public void sendMessageAsync(final Message message, final Sender sender) {
        asyncExecutor.execute(() -> sendMessageSilently(message, sender));
    }

    /**
     * Registers the listener for every action of the destination, with normal priority.
     */
    public void registerListener(final String destination, final MessageListener listener) {
        register(destination, ANY_ACTION, Priority.NORMAL, listener);
    }

    /**
     * Removes every registration of the listener for the destination.
     */
    public synchronized void unregisterListener(final String destination, final MessageListener listener) {
        final List<Registration> destinationRegistrations = registrations.get(destination);
        if (destinationRegistrations != null) {
            destinationRegistrations.removeIf(registration -> registration.listener == listener);
            if (destinationRegistrations.isEmpty()) {
                registrations.remove(destination);
            }
        }
    }

    /**
     * @param action the action listened to, or {@link #ANY_ACTION}
     */
    synchronized void register(final String destination, final String action, final Priority priority, final MessageListener listener) {
        final List<Registration> destinationRegistrations = registrations.computeIfAbsent(destination, key -> new ArrayList<>());
        // After every registration of the same or a higher priority.
        int index = 0;
        while (index < destinationRegistrations.size() && destinationRegistrations.get(index).priority.compareTo(priority) >= 0) {
            index++;
        }
        destinationRegistrations.add(index, new Registration(action, priority, listener));
    }

    private synchronized List<MessageListener> getListeners(final Message message) {
        final List<MessageListener> listeners = new ArrayList<>();
        final List<Registration> destinationRegistrations = registrations.get(message.getDestination());
        if (destinationRegistrations != null) {
            for (final Registration registration : destinationRegistrations) {
                if (ANY_ACTION.equals(registration.action) || message.isSameAction(registration.action)) {
                    listeners.add(registration.listener);
                }
            }
        }
        return listeners;
    }

    private static final class Registration {
        private final String action;
        private final Priority priority;
        private final MessageListener listener;

        private Registration(final String action, final Priority priority, final MessageListener listener) {
            this.action = action;
            this.priority = priority;
            this.listener = listener;
        }
    }
}
