/*
 * Holds a package identifier and app name, both nullable.
 */
package net.quaritor.mobicontrol.deviceinactivity.models

data class WipePackageInfo(val pkg: String?, val appName: String?)
