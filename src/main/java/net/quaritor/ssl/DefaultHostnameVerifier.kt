/*
 * Checks that a server certificate belongs to the host being contacted; DelegatingTrustChecker
 * calls it after the chain itself is trusted. When the TLS settings turn host checking off, it
 * returns at once. If subject alternative names are present, an IP-literal host must equal an
 * iPAddress entry, and any other host goes through AbstractVerifier's DNS/CN matching, which
 * reaches the verify override below. If there are none, the host is compared with the subject CN,
 * ignoring case. Every failure is an SSLException.
 */
package net.quaritor.ssl

import com.google.common.annotations.VisibleForTesting
import com.google.common.base.Strings
import net.quaritor.comm.TlsSettingsProvider
import org.apache.commons.validator.routines.InetAddressValidator
import org.apache.http.conn.ssl.AbstractVerifier
import org.slf4j.LoggerFactory
import java.security.cert.CertificateParsingException
import java.security.cert.X509Certificate
import java.util.regex.Pattern
import javax.inject.Inject
import javax.net.ssl.SSLException

/**
 * [DefaultHostnameVerifier] checks the host name or IP address against the alternative names
 * or, if there are none, the subject common name of the server certificate.
 */
class DefaultHostnameVerifier @Inject constructor(
        private val tlsSettingsProvider: TlsSettingsProvider,
) : AbstractVerifier() {

    @Throws(SSLException::class)
    fun verifyHostNameOrIp(hostName: String, deploymentServerCertificate: X509Certificate) {
        val shouldVerifyHostName = tlsSettingsProvider.isHostNameVerified
        if (!shouldVerifyHostName) {
            LOGGER.debug("shouldVerifyHostName : {}", shouldVerifyHostName)
            return
        }
        val subjectAlternativeNames = getAlternativeNames(deploymentServerCertificate)
        // A null from the certificate means it has no SAN extension, and an empty collection is
        // handled the same way.
        if (!subjectAlternativeNames.isNullOrEmpty()) {
            if (InetAddressValidator.getInstance().isValid(hostName)) {
                verifyIpAddress(hostName, subjectAlternativeNames)
            } else {
                // AbstractVerifier extracts the CNs and DNS SANs, then calls the three-argument
                // verify override below.
                super.verify(hostName, deploymentServerCertificate)
            }
        } else {
            // getCommonName falls back to the whole subject DN when it has no CN, so a subject
            // like "O=Acme" is compared as it stands.
            if (!hostName.equals(getCertificateSubjectCommonName(deploymentServerCertificate), ignoreCase = true)) {
                throw SSLException("not able to trust hostname: no alternative name or common name found in server certificate")
            }
            LOGGER.debug("hostname matches certificate's SubjectName")
        }
    }

    @Throws(SSLException::class)
    override fun verify(hostname: String, cns: Array<String>, subjectAlts: Array<String>) {
        // Passes STRICT_WITH_SUB_DOMAINS, which is false, as the strict flag of AbstractVerifier's
        // four-argument check.
        verify(hostname, cns, subjectAlts, STRICT_WITH_SUB_DOMAINS)
    }

    companion object {
        private const val STRICT_WITH_SUB_DOMAINS = false
        /**
         * SAN type code of iPAddress entries in the lists returned by getSubjectAlternativeNames.
         */
        private const val OID_IP_ADDRESS = 7
        const val CN = "CN"
        private val LOGGER = LoggerFactory.getLogger(DefaultHostnameVerifier::class.java)
        private val LIST_DELIMITER = Pattern.compile(",")
        private val KEY_VALUE_DELIMITER = Pattern.compile("=")

        private fun getCertificateSubjectCommonName(deploymentServerCertificate: X509Certificate): String {
            return getCommonName(deploymentServerCertificate.subjectDN.toString())
        }

        @Throws(SSLException::class)
        private fun getAlternativeNames(deploymentServerCertificate: X509Certificate): Collection<List<*>>? {
            val subjectAlternativeNames: Collection<List<*>>?
            try {
                subjectAlternativeNames = deploymentServerCertificate.subjectAlternativeNames
            } catch (e: CertificateParsingException) {
                // Wrapping the parsing error means callers only need to handle SSLException.
                throw SSLException(e)
            }
            return subjectAlternativeNames
        }

        @VisibleForTesting
        @Throws(SSLException::class)
        protected fun verifyIpAddress(hostName: String, subjectAlternativeNames: Iterable<List<*>>) {
            // Each SAN is a list holding a type code and a value. Only iPAddress entries are
            // compared, and the first equal one accepts the host.
            for (san in subjectAlternativeNames) {
                if (getOidFromSan(san) == OID_IP_ADDRESS) {
                    if (hostName.equals(getHostnameFromSan(san), ignoreCase = true)) {
                        return
                    }
                }
            }
            val message = String.format("[verifyIpAddress] failed. Hostname[%s] Cns[%s]", hostName, subjectAlternativeNames.toString())
            throw SSLException(message)
        }

        private fun getOidFromSan(san: List<*>): Int {
            // A non-Int type gives -1, so that entry can never equal OID_IP_ADDRESS.
            return if (san[0] is Int) san[0] as Int else -1
        }

        private fun getHostnameFromSan(san: List<*>): String? {
            // A non-String value gives null, which never equals the host name.
            return if (san[1] is String) san[1] as String else null
        }

        /**
         * @param distinguishedName of type "CN=RootCA"
         */
        fun getCommonName(distinguishedName: String): String {
            val commonName = getValue(distinguishedName, CN)
            // For example, "CN=RootCA" gives "RootCA", while "O=Acme" has no CN and is returned
            // whole.
            return if (Strings.isNullOrEmpty(commonName)) distinguishedName else commonName
        }

        /**
         * Collects every value whose trimmed key equals key, then sorts the values and joins them
         * with commas. For example, "CN=b, O=x, CN=a" with key "CN" gives "a,b", and no match
         * gives an empty string.
         */
        fun getValue(distinguishedName: String?, key: String): String {
            val nameValues: MutableList<String> = ArrayList()
            val attributes = LIST_DELIMITER.split(distinguishedName)
            for (attributeValue in attributes) {
                // The limit of -1 keeps trailing empty strings, so "CN=" yields an empty value in
                // attributes[1].
                val attributes = KEY_VALUE_DELIMITER.split(attributeValue, -1)
                val keyValue = attributes[0]
                // begin and end bound the key without leading or trailing characters at or below
                // space. An all-blank key gives 0..0, which is the empty string.
                val begin = keyValue.indices.firstOrNull { keyValue[it] > ' ' } ?: 0
                val end = keyValue.indices.lastOrNull { keyValue[it] > ' ' }?.plus(1) ?: 0
                if ((key == keyValue.subSequence(begin, end).toString())) {
                    nameValues.add(attributes[1])
                }
            }
            nameValues.sort()
            val value = StringBuilder()
            for (eachValue in nameValues) {
                if (value.isNotEmpty()) value.append(',')
                value.append(eachValue)
            }
            return value.toString()
        }
    }
}
