/*
 * Contract for changing the device time zone, clock, automatic time zone and time sync state, used
 * by the helper and the SNTP monitor.
 */
package net.quaritor.mobicontrol.timesync;

import java.util.TimeZone;

public interface TimeSyncManager {
    boolean setAutomaticTimeZone(boolean isAutomatic);

    @SuppressWarnings("UnusedReturnValue")
    boolean updateTimeZone(String timeZoneId);

    TimeZone getTimeZone();

    void setTimeSyncState(final boolean isEnabled);

    @SuppressWarnings("UnusedReturnValue")
    boolean updateTime(long timeMillis);
}
