package net.quaritor.mobicontrol.apn;

/**
 * Exception for APN operations that are not supported.
 */
public class OperationNotSupportedApnException extends ApnSettingsException {

    /**
     * Carries only a message; no cause can be attached here.
     */
    public OperationNotSupportedApnException(final String message) {
        super(message);
    }

}
