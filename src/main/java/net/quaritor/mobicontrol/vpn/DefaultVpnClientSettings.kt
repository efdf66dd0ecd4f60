/*
 * Client settings with DNS domain, DNS server and forward route lists.
 */
package net.quaritor.mobicontrol.vpn

class DefaultVpnClientSettings(type: String, val dnsDomains: List<String>, val dnsServers: List<String>, val forwardRoutes: List<String>) : VpnClientSettings(type)
