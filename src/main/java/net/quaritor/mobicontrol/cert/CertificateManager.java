package net.quaritor.mobicontrol.cert;

import java.util.List;

import net.quaritor.mobicontrol.reporting.FeatureConfigurationStatus;

/**
 * The implementer of this interface should add a certificate(s) to the device
 * 
 */
public interface CertificateManager {
	/**
	 * This API will return a feature configuration status. In normal cases the status is success
	 * or failure. However, a specific type of failure is when the certificate isn't added as it's
	 * an older version of existing cert installed by MobiControl. Caller should interpret
	 * accordingly.
	 */
    FeatureConfigurationStatus addCertificate(CertificateParameters certParams);

    /**
     * The certificate is identified by its issuer common name and serial number; the flag selects
     * client storage.
     */
    boolean deleteCertificate(String certIssuerCommonName, String serialNo, boolean shouldUseClientStorage);

    List<CertificateMetadata> listCertificates();

    void installPendingCertificates();
}
