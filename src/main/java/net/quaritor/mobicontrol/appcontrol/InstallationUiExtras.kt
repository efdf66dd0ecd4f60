/*
 * Holds the key under which a package name is passed as an extra.
 */
package net.quaritor.mobicontrol.appcontrol

class InstallationUiExtras {
    companion object {
        const val EXTRA_PACKAGE_NAME = "packageName"
    }
}
