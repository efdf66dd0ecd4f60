package net.quaritor.mobicontrol.wifi

/**
 * Interface to determine security type from wifi configuration
 */
interface WifiSecurityHelper {

    /**
     * These map a raw configuration to the enum types that WifiSettings uses.
     */
    fun getWifiSecurity(config: WifiConfigurationHolder): WiFiSecurity
    fun getEapMethod(config: WifiConfigurationHolder): WifiEapMethod
}
