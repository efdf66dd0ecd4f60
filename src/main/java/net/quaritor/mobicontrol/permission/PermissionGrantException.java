/*
 * Signals a permission-grant failure through MobiControlException, carrying a message and,
 * optionally, the Throwable that caused it.
 */
package net.quaritor.mobicontrol.permission;

import net.quaritor.mobicontrol.MobiControlException;

public class PermissionGrantException extends MobiControlException {

    public PermissionGrantException(String msg) {
        super(msg);
    }

    public PermissionGrantException(String message, Throwable th) {
        super(message, th);
    }
}
