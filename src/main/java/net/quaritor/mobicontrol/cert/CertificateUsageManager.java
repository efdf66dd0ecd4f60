/*
 * Assigns a certificate to a usage, either by alias and issuer DN or from raw data with type,
 * password and install mode. It also checks installation for each usage and reports whether the
 * feature is supported.
 */
package net.quaritor.mobicontrol.cert;

import net.quaritor.mobicontrol.reporting.FeatureConfigurationStatus;

public interface CertificateUsageManager {

    FeatureConfigurationStatus addCertificate(String alias, String issuerDn, CertificateUsage usage);

    FeatureConfigurationStatus addCertificate(final String alias, final byte[] rawData,
            final CertificateType certType, final String password, final String installType, CertificateUsage usage);

    boolean isCertificateInstalled(String alias, CertificateUsage usage);

    boolean isSupported();
}
