/*
 * Groups the general, client, protocol and certificate parts of one VPN profile. Its name is read
 * from the general settings, and toString shows only the client and protocol types.
 */
package net.quaritor.mobicontrol.vpn

class VpnProfile(
    val vpnSettings: VpnSettings,
    val clientSettings: VpnClientSettings,
    val protocolSettings: VpnProtocolSettings,
    val certificateSettings: VpnCertificateSettings
) {
    val profileName: String
        get() = vpnSettings.profileName

    override fun toString() = "VpnProfile(settings=$vpnSettings, client=${clientSettings.type}, protocol=${protocolSettings.type})"
}
