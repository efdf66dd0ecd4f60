package net.quaritor.vpn.network

/**
 * This is the placeholder Android reports when the SSID cannot be read, such as when location
 * permission is missing.
 */
private const val UNKNOWN_SSID = "<unknown ssid>"
