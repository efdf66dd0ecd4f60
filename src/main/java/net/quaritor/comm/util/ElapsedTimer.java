package net.quaritor.comm.util;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.TimeProvider;

/**
 * Simple utility class encapsulating the last recorded time such that the time delta
 * between two calls of {@link #updateTime()} can be easily expressed. Times are taken
 * from {@link TimeProvider#getMonotonicTimeMillis()}.
 *
 * This class is thread-safe, as all methods are synchronized.<br>
 *
 * The first call of {@link #updateTime()} yields an elapsed time of 0.
 */
public class ElapsedTimer {

    private final TimeProvider timeProvider;
    private long lastTime;
    private long elapsedTime;

    @Inject
    public ElapsedTimer( final TimeProvider timeProvider ) {
        this.timeProvider = timeProvider;

        lastTime = 0;
        elapsedTime = 0;
    }

    public synchronized long getElapsedTime() {
        return elapsedTime;
    }

    public synchronized long updateTime() {
        long newTime = timeProvider.getMonotonicTimeMillis();
        if ( lastTime == 0 ) {
            elapsedTime = 0;
        } else {
            elapsedTime = newTime - lastTime;
        }

        lastTime = newTime;

        return elapsedTime;
    }
}
