package net.quaritor.mobicontrol;

/**
 * Base checked exception of the agent; feature-specific failures extend it.
 */
public class MobiControlException extends Exception {

    public MobiControlException() {
        super();
    }

    public MobiControlException(final String message) {
        super(message);
    }

    public MobiControlException(final Throwable cause) {
        super(cause);
    }

    public MobiControlException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
