package net.quaritor.mobicontrol.vpn

/**
 * Key of the VPN settings manager map: a manager handles the profiles of one client and protocol type.
 */
data class VpnProfileMatcher(val clientType: String, val protocolType: String) {
    companion object {
        @JvmStatic
        fun fromProfile(profile: VpnProfile) = VpnProfileMatcher(profile.clientSettings.type, profile.protocolSettings.type)
    }
}
