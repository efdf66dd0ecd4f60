package net.quaritor.mobicontrol.vpn

/**
 * Client part of a VPN profile. The type is the code stored under the profile's "Client" key.
 */
open class VpnClientSettings(val type: String)
