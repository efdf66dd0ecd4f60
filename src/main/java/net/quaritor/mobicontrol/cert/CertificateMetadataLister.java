package net.quaritor.mobicontrol.cert;

import java.util.List;

/**
 * Read-only listing of the certificates a store holds.
 */
public interface CertificateMetadataLister {
    List<CertificateMetadata> getCertificates();
}
