/*
 * Lists the string names of kiosk URI launchers; some values differ from their constant names,
 * such as VIDEO as "movie" and SECURE_BROWSER as "browsers".
 */
package net.quaritor.mobicontrol.lockdown.kiosk

object UriLauncherName {
    const val FILE = "file"
    const val SCRIPT = "script"
    const val ACTION = "action"
    const val INTENT_ACTION = "intentaction"
    const val INTENT = "intent"
    const val DIAL = "dial"
    const val REFRESH = "refresh"
    const val BROWSER = "browser"
    const val SECURE_BROWSER = "browsers"
    const val VIDEO = "movie"
    const val SHARED_DEVICE = "shared-device"
}
