/*
 * Checked exception thrown when stored VPN profile settings are missing or invalid.
 */
package net.quaritor.mobicontrol.vpn.reader;

public class VpnSettingsReaderException extends Exception {
    public VpnSettingsReaderException(String message) {
        super(message);
    }
}
