package net.quaritor.mobicontrol.ds.message;

/**
 * Level of an event log message sent to the server, which receives it as an integer.
 */
public enum LogLevel {
    ERROR(0),
    WARN(1),
    /**
     * 2 is also the type CommNotifyMsg sends when the caller gives none.
     */
    INFO(2);

    private final int value;

    LogLevel(final int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }
}
