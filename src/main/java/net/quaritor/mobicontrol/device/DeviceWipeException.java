/*
 * Error thrown by DeviceWipeManager reset and wipe calls, carrying message and cause.
 */
package net.quaritor.mobicontrol.device;

import net.quaritor.mobicontrol.MobiControlException;

public class DeviceWipeException extends MobiControlException {
    public DeviceWipeException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
