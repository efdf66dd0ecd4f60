package net.quaritor.mobicontrol.vpn.reader;

import net.quaritor.mobicontrol.vpn.VpnClientSettings;

/**
 * Produces VPN client-specific settings object based on settings stored in {@link net.quaritor.mobicontrol.settings.SettingsStorage}
 */
public interface VpnClientSettingsReader {
    VpnClientSettings read(int index);
}
