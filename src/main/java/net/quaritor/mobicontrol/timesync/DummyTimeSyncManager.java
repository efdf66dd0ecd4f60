package net.quaritor.mobicontrol.timesync;

import java.util.TimeZone;

/**
 * A {@link TimeSyncManager} that returns the default time zone and does not perform changes
 * of actual system time or time zone.
 */
public class DummyTimeSyncManager implements TimeSyncManager {

    @Override
    public void setTimeSyncState(final boolean enabled) {
    }

    @Override
    public boolean updateTimeZone(final String timeZone) {
        return false;
    }

    /**
     * Reports the JVM default zone, because this manager never changes the zone and so cannot know
     * of any other one.
     */
    @Override
    public TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    @Override
    public boolean updateTime(final long serverTimestampMs) {
        // Returns false because the system clock is never changed.
        return false;
    }

    @Override
    public boolean setAutomaticTimeZone(final boolean state) {
        return false;
    }
}
