/*
 * Value object for a pending action: type, title, description, carried message, a priority seeded
 * from the type, and an id that stays null until set. The shorter constructors wrap extra data in
 * a message with placeholder destination and action names. Actions order by current priority,
 * lower values first. Equality and hashing use priority, type, title, description and message, but
 * not the id.
 */
package net.quaritor.mobicontrol.pendingaction;

import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageData;

public class PendingAction implements Comparable<PendingAction> {
    public static final String INTENT = "intent";

    /**
     * Uses the same placeholder destination and action names that the shorter constructors put
     * into their messages.
     */
    static final Message EMPTY = Message.forDestinationAndAction("NO_DESTINATION", "NO_ACTION");

    /**
     * Not final: the storage assigns it when it saves an action that has none and when it rebuilds
     * one from a row.
     */
    private String id;

    private final PendingActionType type;
    private final String title;
    private final String description;
    private final Message message;
    /**
     * Starts as the type's priority; modifyPriority can replace it, which changes ordering,
     * equality and hash code.
     */
    private int priority;

    public PendingAction(final PendingActionType type, final String title, final String description) {
        this(type, title, description, new MessageData());
    }

    public PendingAction(final PendingActionType type, final String title, final String description, final MessageData extraValues) {
        // Such an action carries only its extra data, since its destination and action are the
        // placeholder names.
        this(type, title, description, new Message("NO_DESTINATION", "NO_ACTION", extraValues));
    }

    public PendingAction(final PendingActionType type, final String title, final String description, final Message message) {
        this.type = type;
        this.title = title;
        this.description = description;
        this.message = message;
        this.priority = type.getPriority();
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return the message
     */
    public Message getMessage() {
        return message;
    }


    public PendingActionType getType() {
        return type;
    }

    @Override
    public int compareTo(final PendingAction another) {
        // The result is negative when this action's current priority is below the other action's
        // current priority, so lower values sort first.
        return Integer.compare(this.priority, another.getPriority());
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final PendingAction that = (PendingAction) o;

        // Two actions that differ only in id compare equal here and produce the same hash code.
        if (priority != that.priority) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        if (description != null ? !description.equals(that.description) : that.description != null) return false;
        if (message != null ? !message.equals(that.message) : that.message != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = priority;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        return result;
    }

    /**
     * Priority feeds equals, hashCode and compareTo. Calling this on an action already placed in a
     * hash set or sorted collection leaves it in a bucket or position computed from the old value.
     */
    public void modifyPriority(int newPriority){
        this.priority = newPriority;
    }

    @Override
    public String toString() {
        return "PendingAction{" +
                "id=" + id +
                ", type=" + type +
                ", priority=" + priority +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", message=" + message +
                '}';
    }
}
