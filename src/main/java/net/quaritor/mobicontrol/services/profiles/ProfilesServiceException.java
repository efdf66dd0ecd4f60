/*
 * Checked exception that wraps an underlying cause from the profiles service.
 */
package net.quaritor.mobicontrol.services.profiles;

public class ProfilesServiceException extends Exception {

    /**
     * @param e original exception.
     */
    public ProfilesServiceException(final Throwable e) {
        super(e);
    }
}
