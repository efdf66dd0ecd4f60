/*
 * Protocol settings that carry only an IPsec identifier, tagged with type code "M".
 */
package net.quaritor.mobicontrol.vpn

class IkeV2MschapV2ProtocolSettings(val ipsecIdentifier: String) : VpnProtocolSettings(TYPE) {

    companion object {
        const val TYPE = "M"
    }

}
