package net.quaritor.mobicontrol.device.wakeup;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * <p>
 * Exception denotes device's wake up operation errors.
 * </p>
 */
public class DeviceWakeUpException extends MobiControlException {

    public DeviceWakeUpException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause so that its stack trace is not lost.
     */
    public DeviceWakeUpException(String message, Throwable cause) {
        super(message, cause);
    }
}
