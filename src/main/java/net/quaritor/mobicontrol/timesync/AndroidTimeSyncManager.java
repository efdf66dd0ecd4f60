/*
 * Applies the time and time zone chosen by the time sync code to the device, using Android's
 * global settings, AlarmManager and SystemClock. Without the needed permission Android throws a
 * SecurityException; each method catches it, logs it and reports false instead of passing it on.
 * setTimeSyncState writes the opposite of its argument into the automatic-time setting, which
 * keeps the network clock from overwriting a time the agent sets.
 */
package net.quaritor.mobicontrol.timesync;

import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;

import com.google.inject.Inject;

import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets the device clock and time zone. While the agent syncs the time, the automatic network time is off.
 * Each change needs a permission a device owner or system agent holds; without it the change is refused
 * and false returned.
 */
public class AndroidTimeSyncManager implements TimeSyncManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidTimeSyncManager.class);

    private final Context context;

    @Inject
    public AndroidTimeSyncManager(final Context context) {
        this.context = context;
    }

    @Override
    public boolean setAutomaticTimeZone(final boolean isAutomatic) {
        // Writes 1 for automatic and 0 for manual. The result tells whether the settings provider
        // accepted the write.
        return putGlobal(Settings.Global.AUTO_TIME_ZONE, isAutomatic ? 1 : 0);
    }

    @Override
    public boolean updateTimeZone(final String timeZoneId) {
        // AlarmManager rejects a zone id it does not know with IllegalArgumentException, which is
        // caught here just like a missing permission.
        try {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setTimeZone(timeZoneId);
            return true;
        } catch (SecurityException | IllegalArgumentException e) {
            LOGGER.warn("Time zone {} not set: {}", timeZoneId, e.getMessage());
            return false;
        }
    }

    @Override
    public TimeZone getTimeZone() {
        // Reads the JVM's default zone rather than any system setting.
        return TimeZone.getDefault();
    }

    @Override
    public void setTimeSyncState(final boolean isEnabled) {
        // When agent sync is enabled, 0 is written and network time is turned off; when it is
        // disabled, 1 is written and network time comes back on. The write's result is dropped, so
        // a failure is only logged.
        putGlobal(Settings.Global.AUTO_TIME, isEnabled ? 0 : 1);
    }

    @Override
    public boolean updateTime(final long timeMillis) {
        try {
            // SystemClock returns false when the clock could not be set, and that value is passed
            // on to the caller.
            final boolean set = SystemClock.setCurrentTimeMillis(timeMillis);
            LOGGER.info("Device time set to {}: {}", timeMillis, set);
            return set;
        } catch (SecurityException e) {
            LOGGER.warn("Device time not set: {}", e.getMessage());
            return false;
        }
    }

    private boolean putGlobal(final String name, final int value) {
        try {
            return Settings.Global.putInt(context.getContentResolver(), name, value);
        } catch (SecurityException e) {
            LOGGER.warn("Setting {} not written: {}", name, e.getMessage());
            return false;
        }
    }
}
