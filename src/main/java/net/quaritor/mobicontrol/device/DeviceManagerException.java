/*
 * Error thrown by DeviceManager reboot, lock and policy-version calls, carrying message and cause.
 */
package net.quaritor.mobicontrol.device;

import net.quaritor.mobicontrol.MobiControlException;

public class DeviceManagerException extends MobiControlException {

    public DeviceManagerException(String message, Throwable cause) {
        super(message, cause);
    }
}
