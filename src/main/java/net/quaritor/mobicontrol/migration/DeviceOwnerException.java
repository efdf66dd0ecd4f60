package net.quaritor.mobicontrol.migration;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Exception thrown for issues during DeviceOwner creation process.
 */
public class DeviceOwnerException extends MobiControlException {

    /**
     * Creates a new exception with a detailed message.
     *
     * @param message a detailed message about this exception.
     */
    public DeviceOwnerException(String message) {
        // Use when there is no underlying exception to wrap.
        super(message);
    }

    /**
     * Creates a new exception with a detailed message and a cause.
     *
     * @param message a detailed message about this exception.
     * @param cause   the exception that causes this exception to be thrown.
     */
    public DeviceOwnerException(String message, Throwable cause) {
        // Keeps the underlying failure as the cause so callers of createDeviceOwner can still see
        // what went wrong.
        super(message, cause);
    }
}
