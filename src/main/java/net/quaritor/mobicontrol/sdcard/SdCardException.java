package net.quaritor.mobicontrol.sdcard;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Thrown when an SD card or one of its storage paths cannot be found or used.
 */
public class SdCardException extends MobiControlException {

    public SdCardException(final String message) {
        super(message);
    }
}
