/*
 * Protocol settings under type code "P", holding only the encryption flag.
 */
package net.quaritor.mobicontrol.vpn

class PptpProtocolSettings(val isEncryptionEnabled: Boolean) : VpnProtocolSettings(TYPE) {
    companion object {
        const val TYPE = "P"
    }
}
