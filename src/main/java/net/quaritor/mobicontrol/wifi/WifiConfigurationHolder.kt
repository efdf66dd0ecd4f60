/*
 * Describes a saved Wi-Fi network as read-only values: SSID, status and network id, WEP keys, EAP
 * identities and methods, proxy host, port, PAC URL and exclusions, security type and
 * key-management bits; checkEqual compares two such views.
 */
package net.quaritor.mobicontrol.wifi

import java.util.BitSet

/**
 * Wrapper for WifiConfiguration
 */
interface WifiConfigurationHolder {

    val ssid: String

    val status: Int

    val networkId: Int

    val wepKeys: Array<String>

    val anonymousIdentity: String?

    val identity: String?

    val phase2Method: Int

    val eapMethod: Int

    val proxyName: String?

    val proxyHost: String?

    val proxyPort: Int

    val proxyPacUrl: String?

    val proxyExclusionList: Array<String?>

    val wiFiSecurity: WiFiSecurity

    val allowedKeyManagement: BitSet

    fun checkEqual(wifiConfigurationHolder: WifiConfigurationHolder): Boolean
}
