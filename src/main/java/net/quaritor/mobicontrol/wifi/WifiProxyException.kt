/*
 * Exception carrying a message, thrown when a Wi-Fi proxy update fails.
 */
package net.quaritor.mobicontrol.wifi

class WifiProxyException(message: String) : Exception(message)
