/*
 * Builds IKEv2 MSCHAPv2 protocol settings for one VPN entry from the IPSec identifier stored for
 * the given index in the VPN section.
 */
package net.quaritor.mobicontrol.vpn.reader

import com.google.inject.Inject

import net.quaritor.mobicontrol.settings.SettingsStorage
import net.quaritor.mobicontrol.settings.StorageKey
import net.quaritor.mobicontrol.vpn.IkeV2MschapV2ProtocolSettings
import net.quaritor.mobicontrol.vpn.VpnProtocolSettings

/**
 * Reads data from settings storage and initializes VpnProtocolSettings
 */
class IkeV2MschapV2ProtocolSettingsReader @Inject constructor(
    /**
     * Settings storage access interface
     */
    val settingsStorage: SettingsStorage
) : VpnProtocolSettingsReader {

    companion object {
        /**
         * The PSK and RSA readers use this same section and key name, so all three protocol types
         * read the identifier from one shared stored entry per index.
         */
        val IPSEC_IDENTIFIER: StorageKey = StorageKey.forSectionAndKey("VPN", "IPSecIdentifier")
    }

    /**
     * An absent identifier is passed on as an empty string, so a settings object is built even for
     * an index that has nothing stored.
     */
    override fun read(index: Int): VpnProtocolSettings {
        return IkeV2MschapV2ProtocolSettings(
            settingsStorage.getValue(IPSEC_IDENTIFIER.at(index)).getString().or(""))
    }
}
