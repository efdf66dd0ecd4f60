package net.quaritor.mobicontrol.util;

/**
 * Checked failure to parse a stored value or script arguments.
 */
public class ParseException extends Exception {

    public ParseException(final String message) {
        super(message);
    }
}
