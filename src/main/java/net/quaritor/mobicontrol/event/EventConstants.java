package net.quaritor.mobicontrol.event;

/**
 * Constants for the event log bundle data.
 */
public final class EventConstants {
    
    /**
     * Bundle key under which LogEventListener looks up the EventMessage object.
     */
    public static final String LOG_MESSAGE = "message";

    
    private EventConstants() {
    }

}
