/*
 * Keeps a counter in the "rc_detection" storage. Callers raise it with incrementCounter and zero
 * it with resetFailedDetectionState, and isRcSafe reports whether it is still below the limit. The
 * value lives in the storage from DeviceStorageProvider rather than in a field, so every instance
 * built on that storage sees the same count.
 */
package net.quaritor.mobicontrol.remotecontrol;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.DeviceStorageProvider;
import net.quaritor.mobicontrol.util.PrefsStorage;
import net.quaritor.mobicontrol.util.PrefsTransaction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RcDetectionFailureTracker {
    /**
     * Limit used by isRcSafe: a counter of 9 is still safe, while 10 or more is not.
     */
    public static final int MAXIMUM_ALLOWED_RC_DETECTION_CRASH_NUMBER = 10;
    private static final String RC_DETECTION_ATTEMPTS_COUNTER = "status_counter";
    public static final String RC_DETECTION_PREFERENCES = "rc_detection";
    private final PrefsStorage preferences;

    private static final Logger LOGGER = LoggerFactory.getLogger(RcDetectionFailureTracker.class);

    @Inject
    public RcDetectionFailureTracker(final DeviceStorageProvider deviceStorageProvider) {
        preferences = deviceStorageProvider.getStorage(RC_DETECTION_PREFERENCES);
    }

    public void resetFailedDetectionState() {
        LOGGER.debug("Resetting RC counter to 0");
        updateDetectionCounter(0);
    }

    public void incrementCounter() {
        final int currentValue = readDetectionCounter();
        final int newValue = currentValue + 1;
        LOGGER.debug("incrementRcCounter: currentValue {}, newValue {}", currentValue, newValue);
        updateDetectionCounter(newValue);
    }

    public boolean isRcSafe() {
        // A missing key reads as 0, so an unset counter counts as safe.
        final int currentValue = preferences.getInt(RC_DETECTION_ATTEMPTS_COUNTER, 0);
        LOGGER.debug("isRcSafe: currentValue {}", currentValue);
        return currentValue < MAXIMUM_ALLOWED_RC_DETECTION_CRASH_NUMBER;
    }

    /**
     * Package-private, so code in the same package can set any value directly; each write is a
     * single-key transaction.
     */
    void updateDetectionCounter(int newValue) {
        preferences.applyTransaction(new PrefsTransaction(false).addInteger(RC_DETECTION_ATTEMPTS_COUNTER, newValue));
    }

    private int readDetectionCounter() {
        return preferences.getInt(RC_DETECTION_ATTEMPTS_COUNTER, 0);
    }
}
