package net.quaritor.mobicontrol.vpn.reader;

import net.quaritor.mobicontrol.vpn.VpnProtocolSettings;

/**
 * Reads VPN profile for "XAuth RSA" mode of operation.
 * Currently doesn't have any specific settings except for those in the base class
 */
public class XAuthRsaProtocolSettingsReader implements VpnProtocolSettingsReader {
    public static final String TYPE = "Y";

    @Override
    public VpnProtocolSettings read(int index) {
        // This mode has no keys of its own, so the index is unused and only the type is set.
        return new VpnProtocolSettings(TYPE);
    }
}
