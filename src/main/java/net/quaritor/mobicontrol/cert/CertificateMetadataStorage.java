/*
 * A writable store of certificate metadata built on the listing interface. Entries can be added,
 * removed, looked up by alias or by serial number and issuer, or all cleared.
 */
package net.quaritor.mobicontrol.cert;

import com.google.common.base.Optional;

public interface CertificateMetadataStorage extends CertificateMetadataLister {
	void addCertificate(CertificateMetadata certificateMetadata);

	void removeCertificate(CertificateMetadata certificateMetadata);

	Optional<String> findAlias(String serialNumber, String issuerDN);

    CertificateMetadata findCertificate(String alias);

    CertificateMetadata findCertificate(String serialNumeber, String issuerDN);

	void clear();
}
