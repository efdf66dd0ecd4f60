/*
 * Builds IKEv2 RSA protocol settings for one VPN entry, using only the IPSec identifier stored for
 * the given index in the VPN section.
 */
package net.quaritor.mobicontrol.vpn.reader

import com.google.inject.Inject

import net.quaritor.mobicontrol.settings.SettingsStorage
import net.quaritor.mobicontrol.settings.StorageKey
import net.quaritor.mobicontrol.vpn.IkeV2RsaProtocolSettings
import net.quaritor.mobicontrol.vpn.VpnProtocolSettings

/**
 * Reads data from settings storage and initializes IkeV2RsaProtocolSettings
 */
class IkeV2RsaProtocolSettingsReader @Inject constructor(
    /**
     * Settings storage access interface
     */
    val settingsStorage: SettingsStorage
) : VpnProtocolSettingsReader {

    companion object {
        val IPSEC_IDENTIFIER: StorageKey = StorageKey.forSectionAndKey("VPN", "IPSecIdentifier")
    }

    /**
     * Only the identifier is read from storage here; nothing else is looked up. A missing
     * identifier becomes an empty string, not an error.
     */
    override fun read(index: Int): VpnProtocolSettings {
        val ipsecIdentifier = settingsStorage.getValue(IPSEC_IDENTIFIER.at(index)).getString().or("")
        return IkeV2RsaProtocolSettings(ipsecIdentifier)
    }
}
