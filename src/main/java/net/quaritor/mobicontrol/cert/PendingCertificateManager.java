package net.quaritor.mobicontrol.cert;

import java.util.List;

/**
 * Certificate manager interface.
 */
public interface PendingCertificateManager {

    /**
     * Adds a certificate to the pending store.
     *
     * @param params Certificate parameters required for certificate installation
     * @param cert certificate metadata.
     */
    void addForPendingInstall(CertificateParameters params, CertificateMetadata cert);

    /**
     * Removes all the pending installed certificates from Persistence Store
     */
    void clearPendingCertificates();

    /**
     * Gets all the pending certificates.
     *
     * @return List of all pending certificates.
     */
    List<CertificateParameters> getPendingCertificates();
}
