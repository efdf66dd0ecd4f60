/*
 * Error thrown by DeviceShutdownManager.shutdown; DeviceService catches, logs and reports it.
 */
package net.quaritor.mobicontrol.device;

import net.quaritor.mobicontrol.MobiControlException;

public class DeviceShutdownManagerException extends MobiControlException {
    public DeviceShutdownManagerException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
