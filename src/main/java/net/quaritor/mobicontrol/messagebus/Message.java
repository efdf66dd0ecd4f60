package net.quaritor.mobicontrol.messagebus;

import java.util.Objects;

/**
 * A message sent over the {@link MessageBus}: a destination, an optional action and extra data.
 * Two messages are equal when destination, action and extra data are equal.
 */
public class Message {

    private final String destination;
    private final String action;
    private final MessageData extraData;

    /**
     * @param action null or empty for a message without action
     * @param extraData null for a message without extra data
     */
    public Message(final String destination, final String action, final MessageData extraData) {
        this.destination = destination;
        this.action = action;
        this.extraData = extraData == null ? new MessageData() : extraData;
    }

    public static Message forDestination(final String destination) {
        return new Message(destination, null, null);
    }

    public static Message forDestinationAndAction(final String destination, final String action) {
        return new Message(destination, action, null);
    }

    public static Message forDestinationAndAction(final String destination, final String action, final MessageData extraData) {
        return new Message(destination, action, extraData);
    }

    public static Message forDestinationAndData(final String destination, final MessageData extraData) {
        return new Message(destination, null, extraData);
    }

    public String getDestination() {
        return destination;
    }

    public String getAction() {
        return action;
    }

    /**
     * Never null: a message built without extra data has an empty one.
     */
    public MessageData getExtraData() {
        return extraData;
    }

    public boolean isSameDestination(final String destination) {
        return Objects.equals(this.destination, destination);
    }

    public boolean isSameAction(final String action) {
        return Objects.equals(this.action, action);
    }

    public boolean isSameDestinationAndAction(final String destination, final String action) {
        return isSameDestination(destination) && isSameAction(action);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Message that = (Message) o;
        return Objects.equals(destination, that.destination)
                && Objects.equals(action, that.action)
                && extraData.equals(that.extraData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(destination, action, extraData);
    }

    @Override
    public String toString() {
        return "Message{destination='" + destination + "', action='" + action + "', extraData=" + extraData + '}';
    }
}
