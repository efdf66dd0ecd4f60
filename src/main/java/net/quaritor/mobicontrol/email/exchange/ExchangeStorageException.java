package net.quaritor.mobicontrol.email.exchange;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Everything related to exchange configuration storage.
 */
public class ExchangeStorageException extends MobiControlException {

    /**
     * Common exception type with messages.
     *
     * @param message message of error.
     */
    public ExchangeStorageException(final String message) {
        // Only a message form exists; no cause can be attached through this class.
        super(message);
    }
}
