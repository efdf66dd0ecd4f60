/*
 * Exception subtype of MobiControlException that adds no state of its own; each constructor passes
 * the message, and the cause when given, straight to the superclass.
 */
package net.quaritor.mobicontrol.apn.util;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Declared as a MobiControlException subtype, so callers can handle it through that supertype.
 */
public class GenericMdmApnSettingsDbUtilsException extends MobiControlException {

    private static final long serialVersionUID = 1L;

    public GenericMdmApnSettingsDbUtilsException(String message) {
        super(message);
    }

    public GenericMdmApnSettingsDbUtilsException(String message, Throwable cause) {
        super(message, cause);
    }
}
