/*
 * Carries a failure from Wi-Fi access list handling along with its message and underlying cause.
 */
package net.quaritor.mobicontrol.wifi.accesslist;

import net.quaritor.mobicontrol.MobiControlException;

public class WifiAccessListException extends MobiControlException {

    public WifiAccessListException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
