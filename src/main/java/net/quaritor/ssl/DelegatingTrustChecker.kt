package net.quaritor.ssl

import net.quaritor.comm.TlsSettingsProvider
import org.slf4j.LoggerFactory
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.inject.Inject
import javax.net.ssl.SSLException
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Trusts a server chain against the settings keystore first and then, if allowed, against the
 * system store. After that it checks the host name against the leaf certificate.
 */
class DelegatingTrustChecker @Inject constructor(
        private val tlsSettingsProvider: TlsSettingsProvider,
        private val hostnameVerifier: DefaultHostnameVerifier
) {

    /**
     * Trust manager based on the keystore from the TLS settings.
     */
    var x509TrustManager: X509TrustManager? = null
        private set

    /**
     * System X509TrustManager, used when the settings keystore does not trust the chain.
     */
    val systemX509TrustManager = setupTrustManager(false)

    /**
     * Checks trust for server certificate with default trust managers.
     *
     * @param chains   certificate chain.
     * @param authType authorization type used for check.
     * @param hostName hostname.
     * @throws CertificateException in case certificate does not match server's one.
     */
    @Throws(CertificateException::class)
    fun checkServerTrusted(chains: Array<X509Certificate>, authType: String, hostName: String) {
        // Rebuilt on every call so that the current settings keystore is used. This also means
        // hasCerts() checks this fresh manager.
        x509TrustManager = setupTrustManager(true)
        try {
            var isTrusted = false
            // An empty keystore counts as untrusted and leads to the system-store fallback below.
            if (hasCerts()) {
                x509TrustManager?.checkServerTrusted(chains, authType)
                isTrusted = true
            }
            if (!isTrusted) {
                throw CertificateException("No Root Certs to verify Server Certificate against")
            }
        } catch (e: CertificateException) {
            LOGGER.info("Certificate is not trusted by provided keystore", e)
            // The system store is consulted only when the settings allow it. A failure there
            // propagates to the caller.
            if (tlsSettingsProvider.isSystemCertificateTrusted) {
                systemX509TrustManager?.checkServerTrusted(chains, authType)
            } else {
                throw CertificateException("System certificate is not trusted")
            }
        }
        // The host name is checked only after the chain is trusted. SSLException is rewrapped so
        // callers see only CertificateException.
        try {
            secondStepVerification(chains, hostName)
        } catch (e: SSLException) {
            LOGGER.error("", e)
            throw CertificateException("Hostname Verification Failed", e)
        }
    }

    /**
     * Check if the certificate store has certificates.
     *
     * @return true if certificate store has non-zero number of certificates
     */
    fun hasCerts(): Boolean {
        // Uses the built manager's accepted issuers when there is one. Otherwise it counts
        // keystore entries, and a keystore error counts as empty.
        return if (x509TrustManager != null) {
            x509TrustManager!!.acceptedIssuers.isNotEmpty()
        } else {
            val keyStore = tlsSettingsProvider.trustedCertificateKeyStore
            keyStore != null && try {
                keyStore.size() > 0
            } catch (e: KeyStoreException) {
                LOGGER.debug("", e)
                false
            }
        }
    }

    /**
     * Setup trust managers with provided keyStore
     *
     * @param loadSettingsCertificate defines whether settings certificate should be under control
     * @return X509 trust manager for given configuration
     */
    fun setupTrustManager(loadSettingsCertificate: Boolean): X509TrustManager? {
        try {
            val trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm()
            )
            if (loadSettingsCertificate) {
                val storage = tlsSettingsProvider.trustedCertificateKeyStore ?: return null
                LOGGER.debug("set password for storage size[{}]", storage.size())
                trustManagerFactory.init(storage)
            } else {
                // A null keystore makes the factory use the platform default trust store.
                trustManagerFactory.init(null as KeyStore?)
            }
            return findX509TrustManager(trustManagerFactory)
        } catch (e: NoSuchAlgorithmException) {
            LOGGER.error("error getting TrustManagerFactory", e)
        } catch (e: KeyStoreException) {
            LOGGER.error("error getting TrustManagerFactory", e)
        }
        // Factory errors are logged and return null instead of being thrown.
        return null
    }

    @Throws(SSLException::class)
    private fun secondStepVerification(certs: Array<X509Certificate>, hostName: String) {
        // Index 0 is the server's own certificate in TLS chain order, so the chain must not be
        // empty.
        val cert = certs[0]
        hostnameVerifier.verifyHostNameOrIp(hostName, cert)
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(DelegatingTrustChecker::class.java)
        private fun findX509TrustManager(trustManagerFactory: TrustManagerFactory): X509TrustManager? {
            // Returns the first X509TrustManager found, or null if there is none.
            for (trustManager in trustManagerFactory.trustManagers) {
                if (trustManager is X509TrustManager) {
                    return trustManager
                }
            }
            return null
        }
    }
}
