package net.quaritor.mobicontrol.script;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Checked exception a ScriptCommand may throw; the legacy executor reports it as FAILED.
 */
public class ScriptCommandException extends MobiControlException {

    /**
     * Create the exception
     * 
     * @param message
     */
    public ScriptCommandException(String message) {
        super(message);
    }

    /**
     * Create the exception
     * 
     * @param cause
     */
    public ScriptCommandException(Throwable cause) {
        super(cause);
    }

    /**
     * Create the exception
     * 
     * @param message
     * @param cause
     */
    public ScriptCommandException(String message, Throwable cause) {
        super(message, cause);
    }

}
