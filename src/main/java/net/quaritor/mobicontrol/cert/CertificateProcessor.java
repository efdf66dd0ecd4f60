/*
 * Installs, deletes and lists certificates, with each change driven by a CertificateParameters.
 * Adding reports a configuration status and deleting returns a flag.
 */
package net.quaritor.mobicontrol.cert;

import java.util.List;

import net.quaritor.mobicontrol.reporting.FeatureConfigurationStatus;

public interface CertificateProcessor {

    FeatureConfigurationStatus addCertificate(CertificateParameters params);

    boolean deleteCertificate(CertificateParameters params);

    List<CertificateMetadata> listCertificates();
}
