/*
 * Protocol settings that carry nothing beyond the type code "A".
 */
package net.quaritor.mobicontrol.vpn

class AnyConnectProtocolSettings : VpnProtocolSettings(TYPE) {
    companion object {
        const val TYPE = "A"
    }
}
