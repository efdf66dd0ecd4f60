/*
 * PSK protocol settings with type code "X". The identifier and key are passed on to
 * BasePskProtocolSettings.
 */
package net.quaritor.mobicontrol.vpn

class XAuthPskProtocolSettings(ipsecIdentifier: String, ipsecPsk: String) : BasePskProtocolSettings(TYPE, ipsecIdentifier, ipsecPsk) {
    companion object {
        const val TYPE = "X"
    }
}
