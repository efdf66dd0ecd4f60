/*
 * X509TrustManager for one host that hands server chains to DelegatingTrustChecker, which checks
 * chain trust and then the host name. A failure becomes a new CertificateException naming the leaf
 * certificate's issuer and subject. Every ConnectionHandler is told of that exception before it is
 * thrown.
 */
package net.quaritor.ssl

import net.quaritor.comm.ConnectionHandler
import org.slf4j.LoggerFactory
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

/**
 * This passes the received chain to a delegate trustcheck. Checkclient is not implemented
 * and returns nothing on clients calls.
 *
 *
 * This class can be extended to implement custom logic
 */
open class DelegatingX509TrustManager(
        private val delegatingTrustChecker: DelegatingTrustChecker,
        private val hostName: String,
        private val connectionHandlers: Set<ConnectionHandler>) : X509TrustManager {

    @Throws(CertificateException::class)
    override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
    }

    @Throws(CertificateException::class)
    override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
        // An empty chain is rejected first, because both the error message and
        // DelegatingTrustChecker read chain[0].
        if (chain.isEmpty()) {
            throw CertificateException("Empty certificate chain was received from server")
        }
        if (!isChainTrusted(chain, authType)) {
            val certificateException = CertificateException("Certificate with Issuer: "
                    + chain[0].issuerDN.name + " and Subj: "
                    + chain[0].subjectDN.name + " is not trusted")
            // Handlers run in the Set's iteration order. An exception thrown by one handler stops
            // the rest and replaces the certificate error.
            for (handler in connectionHandlers) {
                handler.onCertificateError(certificateException, chain, authType, hostName)
            }
            throw certificateException
        }
        LOGGER.info("Certificate Verified, allowing connection")
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        // A fresh copy is returned on each call, so callers always see no accepted issuers.
        return EMPTY_X509CERTIFICATE_ARRAY.clone()
    }

    private fun isChainTrusted(chain: Array<X509Certificate>, authType: String): Boolean {
        return try {
            // Any CertificateException from the trust step or the wrapped hostname step becomes
            // false. The original cause is dropped, and only a debug line is logged.
            delegatingTrustChecker.checkServerTrusted(chain, authType, hostName)
            true
        } catch (e: CertificateException) {
            LOGGER.debug("unable to verify certificate")
            false
        }
    }

    override fun toString(): String {
        // Returns the runtime class name, which for a subclass is the subclass's own name.
        return javaClass.simpleName
    }

    companion object {

        private val LOGGER = LoggerFactory.getLogger(DelegatingX509TrustManager::class.java)

        private val EMPTY_X509CERTIFICATE_ARRAY = arrayOf<X509Certificate>()
    }

}
