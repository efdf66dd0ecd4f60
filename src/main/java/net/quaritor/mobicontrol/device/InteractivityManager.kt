/*
 * Exposes whether the device is currently interactive as one read-only flag.
 */
package net.quaritor.mobicontrol.device

interface InteractivityManager {
    val isInteractive: Boolean
}
