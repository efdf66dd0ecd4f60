/*
 * Supplies the key stores, password and flags for TLS connections. The three Boolean flags default
 * to true unless an implementer overrides them.
 */
package net.quaritor.comm

import java.security.KeyStore

interface TlsSettingsProvider {
    val clientAuthenticationKeyStore: KeyStore?
    val clientAuthenticationPassword: CharArray?
    val trustedCertificateKeyStore: KeyStore
    val isHostNameVerified: Boolean
        get() = true

    val isTls: Boolean
        get() = true
    val isSystemCertificateTrusted: Boolean
        get() = true
}
