/*
 * Maps the integer time-zone sync codes held in storage to enum constants and back, with UNKNOWN
 * covering code 0 and every unmatched code.
 */
package net.quaritor.mobicontrol.timesync;

public enum TimeZoneSyncType {
    UNKNOWN(0),
    SYNC_TIME_ZONE_DS(2),
    SYNC_TIME_ZONE_SNTP(4);

    private final int id;

    private TimeZoneSyncType(final int id) {
        this.id = id;
    }

    public int toInt() {
        return this.id;
    }

    /**
     * An id that matches no constant, such as 3, returns UNKNOWN instead of failing.
     */
    public static TimeZoneSyncType fromInt(final int id) {
        TimeZoneSyncType syncType = UNKNOWN;
        for (final TimeZoneSyncType type : TimeZoneSyncType.values()) {
            if (type.id == id) {
                syncType = type;
                break;
            }
        }

        return syncType;
    }
}
