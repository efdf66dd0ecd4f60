/*
 * Common parent for custom data failures such as parser and reader errors; both constructors pass
 * straight to MobiControlException.
 */
package net.quaritor.mobicontrol.customdata;

import net.quaritor.mobicontrol.MobiControlException;

public class CustomDataException extends MobiControlException {

    public CustomDataException(final String message) {
        super(message);
    }

    public CustomDataException(final String message, final Throwable e) {
        super(message, e);
    }
}
