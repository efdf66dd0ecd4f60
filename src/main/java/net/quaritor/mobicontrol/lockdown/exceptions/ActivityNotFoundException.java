package net.quaritor.mobicontrol.lockdown.exceptions;

/**
 * Exception for launchable activity not found.
 */
public class ActivityNotFoundException extends KioskException {

    /**
     * Only a cause is accepted; there is no message or no-argument form.
     */
    public ActivityNotFoundException(final Throwable cause) {
        super(cause);
    }
}
