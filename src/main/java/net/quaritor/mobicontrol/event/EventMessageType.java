package net.quaritor.mobicontrol.event;

/**
 * <p>
 * The log message type used for marking data for categorization of messages.
 * </p>
 */
public enum EventMessageType {

    EVENT_LOG_INFO,
    EVENT_LOG_WARNING,
    EVENT_LOG_ERROR;

    /**
     * Any ordinal at or past the number of values falls back to EVENT_LOG_INFO; a negative ordinal
     * throws ArrayIndexOutOfBoundsException.
     */
    public static EventMessageType getTypeByOrdinal(final int logOrdinal) {
        if (logOrdinal < values().length) {
            return values()[ logOrdinal ];
        }

        return getDefaultType();
    }

    private static EventMessageType getDefaultType() {
        return EVENT_LOG_INFO;
    }
}
