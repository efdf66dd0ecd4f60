/*
 * Adds an IPsec identifier and a pre-shared key to the base VPN protocol settings.
 */
package net.quaritor.mobicontrol.vpn

open class BasePskProtocolSettings(type: String, val ipsecIdentifier: String, val ipsecPsk: String) : VpnProtocolSettings(type)
