/*
 * Holds the bypass SSIDs and returns the location permissions still missing for reading the SSID.
 */
package net.quaritor.vpn.network

interface SsidPermissionsChecker {
    fun setSsidsToBypassVPN(ssids: Set<String>)
    suspend fun checkPermissions(): Set<String>
}
