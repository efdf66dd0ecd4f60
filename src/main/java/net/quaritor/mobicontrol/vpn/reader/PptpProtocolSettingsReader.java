/*
 * Reads the single PPTP-specific flag of a profile from the settings storage and wraps it in a
 * PptpProtocolSettings.
 */
package net.quaritor.mobicontrol.vpn.reader;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.vpn.PptpProtocolSettings;
import net.quaritor.mobicontrol.vpn.VpnProtocolSettings;

public class PptpProtocolSettingsReader implements VpnProtocolSettingsReader {

    static final StorageKey ENCRYPTION_ENABLED = StorageKey.forSectionAndKey("VPN", "EncryptionLevel");

    private final SettingsStorage settingsStorage;

    @Inject
    public PptpProtocolSettingsReader(final SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    @Override
    public VpnProtocolSettings read(int index) {
        // The value is stored under the "EncryptionLevel" key but read as a boolean; when it is
        // absent, encryption defaults to enabled.
        boolean encryptionEnabled = settingsStorage.getValue(ENCRYPTION_ENABLED.at(index)).getBoolean().or(true);

        return new PptpProtocolSettings(encryptionEnabled);
    }

}
