/*
 * Exception declared by disableBatteryOptimization, which BatteryOptimizeCommand rewraps in a
 * ScriptCommandException naming the package.
 */
package net.quaritor.mobicontrol.dozemode;

import net.quaritor.mobicontrol.MobiControlException;

public class DozeModeException extends MobiControlException {

    public DozeModeException(final String message) {
        super(message);
    }

    public DozeModeException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
