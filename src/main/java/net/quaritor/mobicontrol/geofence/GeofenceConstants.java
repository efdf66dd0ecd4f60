package net.quaritor.mobicontrol.geofence;

/**
 * Holds values shared across the geofence package. It is not instantiable.
 */
public final class GeofenceConstants {
    /**
     * Milliseconds between the Windows FILETIME epoch (1601-01-01 UTC) and the Java epoch (1970-01-01 UTC).
     */
    public static final long FILETIME_EPOCH_DIFF = 11644473600000L;
    public static final int CONTINUOUS_SCHEDULE_IDX = 0;
    public static final String DEFAULT_VALUE = "";

    private GeofenceConstants() { }
}
