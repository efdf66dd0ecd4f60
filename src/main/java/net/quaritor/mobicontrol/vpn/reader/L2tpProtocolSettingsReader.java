/*
 * Reads the L2TP-specific fields of one profile from the settings storage and wraps them in an
 * L2tpProtocolSettings: a shared secret, an IPsec pre-shared key, and an IKE identity type and
 * value. Missing strings default to "", except the IKE value.
 */
package net.quaritor.mobicontrol.vpn.reader;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.vpn.L2tpProtocolSettings;
import net.quaritor.mobicontrol.vpn.VpnProtocolSettings;

public class L2tpProtocolSettingsReader implements VpnProtocolSettingsReader {

    static final StorageKey SECRET = StorageKey.forSectionAndKey("VPN", "SharedSecret");
    /**
     * XAuthPskProtocolSettingsReader reads the same "PSKey" storage key.
     */
    static final StorageKey IPSEC_PSK = StorageKey.forSectionAndKey("VPN", "PSKey");
    static final StorageKey IKE_TYPE = StorageKey.forSectionAndKey("VPN", "IdType");
    static final StorageKey IKE_VALUE = StorageKey.forSectionAndKey("VPN", "IdValue");

    private final SettingsStorage settingsStorage;

    @Inject
    public L2tpProtocolSettingsReader(final SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
    }

    @Override
    public VpnProtocolSettings read(int index) {
        String secret = settingsStorage.getValue(SECRET.at(index)).getString().or("");
        String ipsecPsk = settingsStorage.getValue(IPSEC_PSK.at(index)).getString().or("");
        Integer ikeType = settingsStorage.getValue(IKE_TYPE.at(index)).getInteger().or(0);
        // Unlike the other strings, this one stays null when absent, and the identity type above
        // falls back to 0.
        String ikeValue = settingsStorage.getValue(IKE_VALUE.at(index)).getString().orNull();

        return new L2tpProtocolSettings(secret, ipsecPsk, ikeType, ikeValue);
    }
}
