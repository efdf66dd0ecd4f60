/*
 * Exposes a platform WifiConfiguration through the WifiConfigurationHolder interface, reading each
 * value from the wrapped configuration on every access. When the enterprise or proxy parts are
 * missing, values fall back to null, 0, an empty array or the platform's NONE constants. The
 * security type is derived from the key management bits, the EAP method and the WEP keys.
 */
package net.quaritor.mobicontrol.wifi

import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiEnterpriseConfig
import java.util.BitSet

/**
 * A network configured on Android's WifiManager.
 */
class AndroidWifiConfigurationHolder(val configuration: WifiConfiguration) : WifiConfigurationHolder {

    override val ssid: String
        get() = configuration.SSID ?: ""

    override val status: Int
        get() = configuration.status

    override val networkId: Int
        get() = configuration.networkId

    override val wepKeys: Array<String>
        get() = configuration.wepKeys.map { it ?: "" }.toTypedArray()

    override val anonymousIdentity: String?
        get() = configuration.enterpriseConfig?.anonymousIdentity

    override val identity: String?
        get() = configuration.enterpriseConfig?.identity

    override val phase2Method: Int
        get() = configuration.enterpriseConfig?.phase2Method ?: WifiEnterpriseConfig.Phase2.NONE

    override val eapMethod: Int
        get() = configuration.enterpriseConfig?.eapMethod ?: WifiEnterpriseConfig.Eap.NONE

    /**
     * The kind of proxy the network uses: "PAC", "STATIC", or null for none.
     */
    override val proxyName: String?
        get() = configuration.httpProxy?.let { if (it.pacFileUrl != null && it.pacFileUrl.toString().isNotEmpty()) "PAC" else "STATIC" }

    override val proxyHost: String?
        get() = configuration.httpProxy?.host

    override val proxyPort: Int
        get() = configuration.httpProxy?.port ?: 0

    /**
     * An empty PAC URL reads as null, matching the STATIC case of proxyName.
     */
    override val proxyPacUrl: String?
        get() = configuration.httpProxy?.pacFileUrl?.toString()?.takeIf { it.isNotEmpty() }

    override val proxyExclusionList: Array<String?>
        get() = configuration.httpProxy?.exclusionList?.map { it }?.toTypedArray() ?: emptyArray()

    override val wiFiSecurity: WiFiSecurity
        get() {
            val keyManagement = configuration.allowedKeyManagement
            // The checks run in order, so EAP wins over PSK and PSK over WEP. For example, WPA_EAP
            // with the TLS method gives EAP_TLS, and a configuration whose only mark is a
            // non-empty WEP key gives WEP.
            return when {
                keyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) || keyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X) ->
                    if (eapMethod == WifiEnterpriseConfig.Eap.TLS) WiFiSecurity.EAP_TLS else WiFiSecurity.EAP
                keyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK) -> WiFiSecurity.WPA
                configuration.wepKeys.any { !it.isNullOrEmpty() } -> WiFiSecurity.WEP
                else -> WiFiSecurity.NONE
            }
        }

    override val allowedKeyManagement: BitSet
        get() = configuration.allowedKeyManagement

    /**
     * The same network: same SSID and same kind of security.
     */
    override fun checkEqual(wifiConfigurationHolder: WifiConfigurationHolder): Boolean =
        ssid == wifiConfigurationHolder.ssid && wiFiSecurity == wifiConfigurationHolder.wiFiSecurity
}
