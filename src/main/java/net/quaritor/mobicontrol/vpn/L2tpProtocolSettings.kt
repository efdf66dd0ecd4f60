/*
 * Protocol settings under type code "L": secret, ipsecPsk, ikeType and an optional ikeValue.
 */
package net.quaritor.mobicontrol.vpn

class L2tpProtocolSettings(val secret: String, val ipsecPsk: String, val ikeType: Int, val ikeValue: String?) : VpnProtocolSettings(TYPE) {
    companion object {
        const val TYPE = "L"
    }
}
