/*
 * Signals app catalog storage failures, such as a missing catalog URL, with a reason and an
 * optional cause.
 */
package net.quaritor.mobicontrol.appcatalog;

import net.quaritor.mobicontrol.MobiControlException;

public class AppCatalogStorageException extends MobiControlException {
    public AppCatalogStorageException(final String reason) {
        super(reason);
    }

    public AppCatalogStorageException(final String reason, final Throwable cause) {
        super(reason, cause);
    }
}
