/*
 * Checked exception carrying only a message, for WiFi encryption errors.
 */
package net.quaritor.mobicontrol.wifi;

public class WifiEncryptionException extends Exception {
    public WifiEncryptionException(final String error) {
        super(error);
    }
}
