package net.quaritor.comm.communication;

/**
 * <p>Interface to control WakeLock state</p>
 */
public interface WakeLockManager {
    /**
     * <p>Acquires CPU wake lock to make sure device is not going to suspend</p>
     */
    void acquireWakeLock();


    /**
     * <p>Releases CPU wake lock</p>
     */
    void releaseWakeLock();
}
