/*
 * Declares a single top-level constant holding a VPN application package name.
 */
package net.quaritor.comm

const val SOTI_VPN_PACKAGE_NAME = "net.quaritor.vpn"
