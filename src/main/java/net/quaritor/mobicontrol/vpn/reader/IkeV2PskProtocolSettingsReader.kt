/*
 * Builds IKEv2 pre-shared-key protocol settings for one VPN entry by reading two values stored
 * under the given index in the VPN section: the IPSec identifier and the pre-shared key.
 */
package net.quaritor.mobicontrol.vpn.reader

import com.google.inject.Inject

import net.quaritor.mobicontrol.settings.SettingsStorage
import net.quaritor.mobicontrol.settings.StorageKey
import net.quaritor.mobicontrol.vpn.IkeV2PskProtocolSettings
import net.quaritor.mobicontrol.vpn.VpnProtocolSettings

/**
 * Reads data from settings storage and initializes IkeV2PskProtocolSettings.
 */
class IkeV2PskProtocolSettingsReader @Inject constructor(
    /**
     * Settings storage access interface
     */
    val settingsStorage: SettingsStorage
) : VpnProtocolSettingsReader {

    companion object {
        val IPSEC_IDENTIFIER: StorageKey = StorageKey.forSectionAndKey("VPN", "IPSecIdentifier")
        /**
         * The key name is "PSKey", not "IPSecPSK", so any code that writes this value must use the
         * same name.
         */
        val IPSEC_PSK: StorageKey = StorageKey.forSectionAndKey("VPN", "PSKey")
    }

    /**
     * Each value is read separately, and each one falls back to an empty string on its own. For
     * example, if an index has an identifier but no key, the reader returns that identifier with
     * an empty pre-shared key.
     */
    override fun read(index: Int): VpnProtocolSettings {
        val ipsecIdentifier = settingsStorage.getValue(IPSEC_IDENTIFIER.at(index)).getString().or("")
        val ipsecPsk = settingsStorage.getValue(IPSEC_PSK.at(index)).getString().or("")
        return IkeV2PskProtocolSettings(ipsecIdentifier, ipsecPsk)
    }
}
