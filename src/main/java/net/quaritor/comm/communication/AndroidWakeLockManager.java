/*
 * Keeps one partial wake lock for the agent, created from PowerManager when Guice builds the
 * singleton. Acquire and release are synchronized on the manager, and release checks whether the
 * lock is held first.
 */
package net.quaritor.comm.communication;

import android.content.Context;
import android.os.PowerManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds one partial wake lock of the agent: acquiring it again while it is held, or releasing it while it is not,
 * does nothing.
 */
@Singleton
public class AndroidWakeLockManager implements WakeLockManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidWakeLockManager.class);
    private static final String TAG = "mobicontrol:comm";

    private final PowerManager.WakeLock wakeLock;

    @Inject
    public AndroidWakeLockManager(final Context context) {
        final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        // Not reference counted: a single release frees the lock whatever the number of earlier
        // acquires.
        wakeLock.setReferenceCounted(false);
    }

    @Override
    public synchronized void acquireWakeLock() {
        LOGGER.debug("acquire, held={}", wakeLock.isHeld());
        // No timeout is given, so the lock stays held until releaseWakeLock runs.
        wakeLock.acquire();
    }

    @Override
    public synchronized void releaseWakeLock() {
        LOGGER.debug("release, held={}", wakeLock.isHeld());
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
