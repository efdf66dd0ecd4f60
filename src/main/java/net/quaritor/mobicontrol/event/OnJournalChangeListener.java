package net.quaritor.mobicontrol.event;

/**
 * Supplies a method callback for when the EventJournal has changed.
 */
public interface OnJournalChangeListener {
    /**
     * Called when the event journal object has changed.
     * @param eventMessage the EventMessage that has been added.
     */
    void onEventAdded(EventMessage eventMessage);
}
