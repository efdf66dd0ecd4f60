/*
 * Builds a Certificate for a serial number, taking its expiry from stored metadata looked up by
 * issuer and serial; with no metadata found, the expiry is null.
 */
package net.quaritor.mobicontrol.wifi

import com.google.inject.Inject
import net.quaritor.mobicontrol.cert.Certificate
import net.quaritor.mobicontrol.cert.PersistentCertificateMetadataStorage

class CertificateFactory @Inject constructor(
        private val persistentCertificateMetadataStorage: PersistentCertificateMetadataStorage
) {

    fun getCertificate(issuer: String?, sn: String): Certificate {
        val metadata = persistentCertificateMetadataStorage.findCertificate(issuer, sn)

        return Certificate(sn, metadata?.notAfter)
    }
}
