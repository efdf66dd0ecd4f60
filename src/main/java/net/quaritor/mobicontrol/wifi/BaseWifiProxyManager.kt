/*
 * Applies a proxy to one Wi-Fi network. configureWifiProxy turns WifiSettings into
 * WifiProxySettings and passes them to an update by SSID or by network id, chosen by networkId.
 * Depending on that update's Boolean result and reconnectRequired, it then reconnects, does
 * nothing, or throws WifiProxyException.
 */
package net.quaritor.mobicontrol.wifi

import android.net.wifi.WifiConfiguration
import org.slf4j.Logger
import org.slf4j.LoggerFactory

private val LOGGER: Logger = LoggerFactory.getLogger(BaseWifiProxyManager::class.java)

abstract class BaseWifiProxyManager: WifiProxyManager {

    @Throws(WifiProxyException::class)
    override fun configureWifiProxy(networkId: Int, settings: WifiSettings, reconnectRequired: Boolean) {
        val proxyAddress = settings.proxyAddress
        val proxyPort = settings.proxyPort
        val proxyPacURL = settings.proxyPacURL

        val wifiProxySettings = when {
            proxyAddress.isNotEmpty() && proxyPort.isNotEmpty() ->
                WifiProxySettings.fromHostAndPortAndExcl(proxyAddress, proxyPort.toInt(), settings.proxyExcludeList)

            proxyPacURL.isNotEmpty() -> WifiProxySettings.fromPacUrl(proxyPacURL)
            else -> {
                LOGGER.info("No proxy settings found")
                return
            }
        }

        val updateProxy = when {
            // -1 and -2 mean the network has no usable id, so it is looked up by SSID
            networkId == WifiConfiguration.INVALID_NETWORK_ID || networkId == -2 -> {
                LOGGER.debug("Update Proxy using SSID")
                updateProxyUsingSsid(settings.ssid, wifiProxySettings)
            }
            else -> {
                LOGGER.debug("Update Proxy using network ID")
                updateProxyUsingNetworkId(networkId, settings, wifiProxySettings)
            }
        }

        when {
            // A successful update without reconnectRequired leaves the connection as it is.
            updateProxy && reconnectRequired -> reconnect()
            !updateProxy -> throw WifiProxyException("Cannot configure Wi-Fi for ${settings.ssid}")
        }
    }
}
