package net.quaritor.mobicontrol.customdata;

/**
 * Verbose exception on custom data reader failure.
 */
public class CustomDataReaderException extends CustomDataException {

    /**
     * Lets callers catch reader failures apart from parser failures.
     */
    public CustomDataReaderException(final String message) {
        super(message);
    }

    public CustomDataReaderException(final String message, final Throwable e) {
        super(message, e);
    }
}
