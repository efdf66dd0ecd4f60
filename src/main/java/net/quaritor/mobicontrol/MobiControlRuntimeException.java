package net.quaritor.mobicontrol;

/**
 * Unchecked counterpart of {@link MobiControlException}, for failures callers are not expected to handle.
 */
public class MobiControlRuntimeException extends RuntimeException {

    public MobiControlRuntimeException(final String message) {
        super(message);
    }

    public MobiControlRuntimeException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public MobiControlRuntimeException(final Throwable cause) {
        super(cause);
    }
}
