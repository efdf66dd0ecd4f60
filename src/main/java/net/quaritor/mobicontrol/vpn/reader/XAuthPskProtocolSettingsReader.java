/*
 * Reads the IPsec identifier and pre-shared key of one XAuth PSK profile from the settings storage
 * and wraps them in an XAuthPskProtocolSettings.
 */
package net.quaritor.mobicontrol.vpn.reader;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.vpn.VpnProtocolSettings;
import net.quaritor.mobicontrol.vpn.XAuthPskProtocolSettings;

public class XAuthPskProtocolSettingsReader implements VpnProtocolSettingsReader {

    static final StorageKey IPSEC_IDENTIFIER = StorageKey.forSectionAndKey("VPN", "IPSecIdentifier");
    /**
     * L2tpProtocolSettingsReader reads this same "PSKey" storage key for its pre-shared key.
     */
    static final StorageKey IPSEC_PSK = StorageKey.forSectionAndKey("VPN", "PSKey");

    private final SettingsStorage settingsStorage;

    @Inject
    public XAuthPskProtocolSettingsReader(final SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    @Override
    public VpnProtocolSettings read(int index) {
        // Both values default to "" when absent, and nothing here rejects an empty identifier or
        // key.
        String ipsecIdentifier = settingsStorage.getValue(IPSEC_IDENTIFIER.at(index)).getString().or("");
        String ipsecPsk = settingsStorage.getValue(IPSEC_PSK.at(index)).getString().or("");

        return new XAuthPskProtocolSettings(ipsecIdentifier, ipsecPsk);
    }

}
