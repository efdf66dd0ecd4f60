package net.quaritor.mobicontrol.snapshot;

/**
 * Counts failed attempts to unlock the device.
 */
public interface FailedPasswordAttemptsRetriever {
    /**
     * The failed attempts since the previous call.
     */
    int getAndResetCumulativeFailedPasswordAttempts();
}
