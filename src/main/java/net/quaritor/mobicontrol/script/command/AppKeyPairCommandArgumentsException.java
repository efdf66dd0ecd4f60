package net.quaritor.mobicontrol.script.command;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Class for handling MobiControlException arising from {@link AppKeyPairCommandArguments}
 */
public class AppKeyPairCommandArgumentsException extends MobiControlException {
    /**
     * Carries a message describing which argument rule failed.
     */
    public AppKeyPairCommandArgumentsException(String message) {
        super(message);
    }
}
