package net.quaritor.mobicontrol.apppersist;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Exceptions that may happen inside apppersist module are wrapped into AppPersistenceException
 */
public class AppPersistenceException extends MobiControlException {

    /**
     * Only a cause constructor exists, so wrap the underlying failure rather than passing a
     * message.
     */
    public AppPersistenceException(Throwable throwable) {
        super(throwable);
    }

}
