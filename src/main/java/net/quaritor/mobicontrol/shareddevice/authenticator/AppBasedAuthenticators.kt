/*
 * Maps authentication-type numbers to authenticator package names and back by scanning the enum
 * constants; unmatched lookups fall back to an empty string or zero.
 */
package net.quaritor.mobicontrol.shareddevice.authenticator

enum class AppBasedAuthenticators(val type: Int, val pkgName: String) {
    IMPRIVATA(2, "com.imprivata.imda");

    companion object {
        /** Get package based on authentication type */
        operator fun get(authType: Int): String {
            // With IMPRIVATA as the sole constant, AppBasedAuthenticators[2] yields its package
            // and any other number falls through to the empty string.
            for (authenticators in AppBasedAuthenticators.values()) {
                if (authenticators.type == authType) {
                    return authenticators.pkgName
                }
            }
            return ""
        }

        /** Get authentication type based on package name */
        fun getSsoType(authenticatorPkg: String): Int {
            for (authenticators in AppBasedAuthenticators.values()) {
                if (authenticators.pkgName == authenticatorPkg) {
                    return authenticators.type
                }
            }
            return 0x00000000
        }
    }
}
