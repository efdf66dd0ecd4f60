/*
 * MobiControlException subtype that carries only a message.
 */
package net.quaritor.mobicontrol.util;

import net.quaritor.mobicontrol.MobiControlException;

public class DataTimeUtilsException extends MobiControlException {
    public DataTimeUtilsException(final String msg) {
        super(msg);
    }
}
