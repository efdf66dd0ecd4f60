/*
 * Keeps a forced wake lock across restarts: turning it on or off writes the flag to storage before
 * passing the call to the shared WakeLockManager, and on the post-startup bus message the stored
 * flag is read back and the lock re-acquired if it was on.
 */
package net.quaritor.comm.communication;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;

/**
 * <p>Manager class handling CPU wake lock acquisition and release.</p>
 */
@Subscriber
public class PermanentWakeLockManager {

    private final PermanentWakeLockStorage permanentWakeLockStorage;
    private final WakeLockManager wakeLockManager;
    /**
     * Holds the stored flag as read at post-startup; acquire and release update storage but not
     * this field.
     */
    private boolean wakeLockEnabled;

    @Inject
    public PermanentWakeLockManager(PermanentWakeLockStorage permanentWakeLockStorage, WakeLockManager wakeLockManager) {
        this.permanentWakeLockStorage = permanentWakeLockStorage;
        this.wakeLockManager = wakeLockManager;
    }

    public void acquireWakeLock() {
        permanentWakeLockStorage.setEnableKey(true);
        wakeLockManager.acquireWakeLock();
    }

    public void releaseWakeLock() {
        permanentWakeLockStorage.setEnableKey(false);
        wakeLockManager.releaseWakeLock();
    }

    @Subscribe(@To("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public void init() {
        readWakeLockOptions();

        if (wakeLockEnabled)
            wakeLockManager.acquireWakeLock();
    }

    private void readWakeLockOptions() {
        wakeLockEnabled = permanentWakeLockStorage.isEnabled();
    }
}
