package net.quaritor.mobicontrol.vpn

/**
 * Protocol part of a VPN profile. The type is the one-letter code stored under the profile's "Type" key.
 */
open class VpnProtocolSettings(val type: String)
