package net.quaritor.mobicontrol.vpn.reader;

import net.quaritor.mobicontrol.vpn.VpnProtocolSettings;

/**
 * Produces VPN protocol-specific settings object based on settings stored in {@link net.quaritor.mobicontrol.settings.SettingsStorage}
 */
public interface VpnProtocolSettingsReader {
    /**
     * Produces VPN protocol settings object
     * @param index - index of selected VPN profile
     * @return - {@link VpnProtocolSettings} object
     * @throws VpnSettingsReaderException In case of malformed or missing parameters.
     */
    VpnProtocolSettings read(int index) throws VpnSettingsReaderException;
}
