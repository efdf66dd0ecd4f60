package net.quaritor.mobicontrol.timesync;

/**
 * Where the agent takes its time from, as stored under TimeSyncServerType. The ids follow those of
 * {@link TimeZoneSyncType}.
 */
public enum ServerType {
    UNKNOWN(0),
    SYNC_USING_DS(2),
    SYNC_USING_SNTP_SERVERS(4);

    private final int id;

    ServerType(final int id) {
        this.id = id;
    }

    public int toInt() {
        return id;
    }

    /**
     * Ids with no match give UNKNOWN.
     */
    public static ServerType fromInt(final int id) {
        for (final ServerType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
