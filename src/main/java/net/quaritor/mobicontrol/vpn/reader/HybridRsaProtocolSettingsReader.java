package net.quaritor.mobicontrol.vpn.reader;

import net.quaritor.mobicontrol.vpn.VpnProtocolSettings;

/**
 * Reads VPN profile for "Hybrid RSA" mode of operation.
 * Currently doesn't have any specific settings except for those in the base class
 */
public class HybridRsaProtocolSettingsReader implements VpnProtocolSettingsReader {
    public static final String TYPE = "Z";

    @Override
    public VpnProtocolSettings read(int index) {
        // No mode-specific keys exist, so the index is ignored and only the type is set.
        return new VpnProtocolSettings(TYPE);
    }
}
