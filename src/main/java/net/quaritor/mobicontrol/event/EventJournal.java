package net.quaritor.mobicontrol.event;

import java.util.Collection;

/**
 * <p>
 * Interface for tracking MobiControl-specific events and provide a way to listen to these events.
 * </p>
 */
public interface EventJournal {

    /**
     * Retrieves all event messages.
     * Do not modify any object inside of the supplied collection.
     * 
     * @return a read-only collection of EventMessages.
     */
    Collection<EventMessage> getAll();

    /**
     * Retrieves the n'th event message. The index parameter is given 0-based.
     * 
     * @param index the index of the message to retrieve.
     * @return The EventMessage, or null if not found.
     */
    EventMessage get(int index);

    /**
     * Retrieves the count of event messages.
     * 
     * @return total events logged.
     */
    int size();

    /**
     * Add an event on the information level.
     * 
     * @param message the event message.
     */
    void infoEvent(String message);

    /**
     * Add an event on the warning level.
     * 
     * @param message the event message.
     */
    void warningEvent(String message);

    /**
     * Add an event on the error level.
     * 
     * @param message the event message.
     */
    void errorEvent(String message);

    /**
     * Add an event on the information level using a stored formatted string as the message.
     * 
     * @param id the formatted message id.
     * @param params the arguments needed for the formatted value.
     */
    void infoEvent(int id, Object... params);

    /**
     * Add an event on the information level using a stored formatted string as the message.
     * 
     * @param id the formatted message id.
     */
    void infoEvent(int id);

    /**
     * Add a warning event with formatting.
     * 
     * @param id the formatted message id.
     * @param params the arguments needed for the formatted value.
     */
    void warningEvent(int id, Object... params);

    /**
     * Add a warning event.
     * 
     * @param id the formatted message id.
     */
    void warningEvent(int id);

    /**
     * Add an error event with formatting.
     * 
     * @param id the formatted message id.
     * @param params the arguments needed for the formatted value.
     */
    void errorEvent(int id, Object... params);

    /**
     * Add an error event.
     * 
     * @param id the formatted message id.
     */
    void errorEvent(int id);

    /**
     * Subscribes an OnJournalChangeListener to notify of changes to the journal.
     * 
     * @param listener the OnJournalChangeListener object.
     */
    void addListener(OnJournalChangeListener listener);

    /**
     * Removes an OnJournalChangeListener from the journal.
     * 
     * @param listener the OnJournalChangeListener object.
     */
    void removeListener(OnJournalChangeListener listener);

    /**
     * Logs the supplied EventMessage into the journal.
     * 
     * @param eventMessage object, cannot be <code>null</code>
     */
    void add(EventMessage eventMessage);

}
