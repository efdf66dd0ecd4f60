/*
 * Thrown by CustomDataConfigParser for a malformed URI, with the URISyntaxException as cause, or
 * for a missing query.
 */
package net.quaritor.mobicontrol.customdata;

public class CustomDataParserException extends CustomDataException {
    public CustomDataParserException(final String message, final Throwable e) {
        super(message, e);
    }

    public CustomDataParserException(final String message) {
        super(message);
    }
}
