package net.quaritor.mobicontrol.vpn

/**
 * Issuer and serial number of the user and CA certificates a VPN profile uses; serial numbers are null when absent.
 */
data class VpnCertificateSettings(val userCertIssuer: String, val userCertSn: String?, val caCertIssuer: String, val caCertSn: String?)
