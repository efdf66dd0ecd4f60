/*
 * Contract for setting the always-on VPN package together with its lockdown flag.
 */
package net.quaritor.mobicontrol.featurecontrol

interface EnableAlwaysOnVpnFeatureManager {
    fun setAlwaysOnVpnPackage(vpnPackage: String?, lockdownEnabled: Boolean)
}
