/*
 * Holds shared key strings for package message-bus data.
 */
package net.quaritor.mobicontrol.packager

class PackageMessageBusConstants {
    companion object {
        const val IS_REPLACING = "isReplacing"
        const val PACKAGE = "package"
    }
}
