package net.quaritor.mobicontrol.apn;

/**
 * Exception for APN settings that are not supported.
 */
public class UnsupportedApnException extends ApnSettingsException {

    /**
     * NotSupportedMdmApnSettingsManager always throws this with an empty message.
     */
    public UnsupportedApnException(final String message) {
        super(message);
    }
}
