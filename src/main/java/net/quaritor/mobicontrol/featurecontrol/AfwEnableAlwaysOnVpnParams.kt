/*
 * Always-on VPN package plus lockdown flag; the no-argument form gives an empty package and false.
 */
package net.quaritor.mobicontrol.featurecontrol

data class AfwEnableAlwaysOnVpnParams(val vpnPackage: String, val isLockDownOrBlockConnectionsEnabled: Boolean) {

    constructor() : this("", false)

}
