package net.quaritor.mobicontrol.util;

import android.os.SystemClock;

/**
 * Android's monotonic clocks: elapsed real time counts deep sleep, uptime does not.
 */
public class AndroidTimeProvider implements TimeProvider {
    @Override
    public long getMonotonicTimeMillis() {
        return SystemClock.elapsedRealtime();
    }

    @Override
    public long getMonotonicTimeMillisIgnoreSleep() {
        return SystemClock.uptimeMillis();
    }
}
