/*
 * Holds the general connection settings of one VPN profile: its name, the server, the user's name,
 * domain and password, and the certificate authentication mode.
 */
package net.quaritor.mobicontrol.vpn

data class VpnSettings(
    val profileName: String,
    val serverName: String,
    val userName: String,
    val userDomain: String,
    val password: String,
    val certAuthMode: VpnCertAuthMode
) {
    // The password stays out of the logs.
    override fun toString() = "VpnSettings(profileName=$profileName, serverName=$serverName, userName=$userName, userDomain=$userDomain, certAuthMode=$certAuthMode)"
}
