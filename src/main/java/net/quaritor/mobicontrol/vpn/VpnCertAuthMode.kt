package net.quaritor.mobicontrol.vpn

/**
 * How a VPN profile authenticates with certificates, from the stored "CertAuthMode" value.
 */
enum class VpnCertAuthMode(private val value: String) {
    UNKNOWN("Unknown"),
    USER("User"),
    MACHINE("Machine");

    companion object {
        /**
         * Compares ignoring case; a value that names no mode gives UNKNOWN.
         */
        @JvmStatic
        fun fromString(value: String): VpnCertAuthMode = values().firstOrNull { it.value.equals(value, ignoreCase = true) } ?: UNKNOWN
    }
}
