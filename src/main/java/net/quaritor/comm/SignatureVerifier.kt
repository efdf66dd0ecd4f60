/*
 * Checks SHA256withRSA signatures against a Base64 X.509 public key, which is fetched from
 * getSignKey on every call. The built Signature object is cached together with the key string it
 * came from. It is rebuilt when the supplied key changes or when a previous attempt threw.
 */
package net.quaritor.comm

import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import org.apache.commons.net.util.Base64
import org.slf4j.LoggerFactory

/**
 * Used to verify signatures using the signature key provided via [getSignKey].
 */
class SignatureVerifier(val getSignKey: () -> String?) {
    /**
     * Holds the key string that the cached verifier was built from. Each call compares it with the
     * fresh getSignKey result to detect a change.
     */
    private var base64PubKey: String? = null
    private var verifier: Signature? = null

    /**
     * Verify the signature.
     */
    @Synchronized
    @Throws(SignatureVerificationException::class)
    fun verify(data: ByteArray, signature: ByteArray): Boolean{
        val signKey = getSignKey()
        // Any change, including to or from null, drops the cached verifier so that it is rebuilt
        // below.
        if (base64PubKey != signKey) {
            verifier = null
            base64PubKey = signKey
        }

        // With a null or empty key the check is skipped and true is returned. NO_OP's supplier
        // always gives null, so NO_OP always takes this path.
        if (base64PubKey.isNullOrEmpty()) {
            LOGGER.error("Pub key is [{}], skipping signature verification", base64PubKey)
            return true
        }

        try {
            if (verifier == null) {
                val publicKeyBytes = Base64.decodeBase64(base64PubKey)
                val kf = KeyFactory.getInstance("RSA")
                val pubKey = kf.generatePublic(X509EncodedKeySpec(publicKeyBytes))
                verifier = Signature.getInstance("SHA256withRSA").apply {
                    initVerify(pubKey)
                }
            }

            // Calling verify resets a Signature to its state after initVerify, so the cached
            // object can serve the next update and verify pair. @Synchronized keeps concurrent
            // calls from mixing their data.
            verifier?.update(data)
            return verifier?.verify(signature) ?: false
        } catch (ex: Throwable) {
            // Any failure, such as a badly encoded key, clears the cache so the next call rebuilds
            // it. The failure is then rethrown wrapped in SignatureVerificationException.
            verifier = null
            LOGGER.error("Failed to verify signature", ex)
            throw SignatureVerificationException(ex)
        }
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(SignatureVerifier::class.java)

        /**
         * Instance of [SignatureVerifier] that does no verification.
         */
        @JvmField
        val NO_OP = SignatureVerifier { null }
    }
}
