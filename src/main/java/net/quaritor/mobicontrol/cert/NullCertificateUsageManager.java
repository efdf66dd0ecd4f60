/*
 * Certificate manager for when certificate handling is unavailable: it reports itself unsupported,
 * both add overloads return FAILURE without using their arguments, and no certificate is ever
 * reported installed.
 */
package net.quaritor.mobicontrol.cert;

import net.quaritor.mobicontrol.reporting.FeatureConfigurationStatus;

public class NullCertificateUsageManager implements CertificateUsageManager {
    @Override
    public FeatureConfigurationStatus addCertificate(String certificateName, String certificateData, CertificateUsage certificateUsage) {
        return FeatureConfigurationStatus.FAILURE;
    }

    @Override
    public FeatureConfigurationStatus addCertificate(String certificateName, byte[] certificateData, CertificateType certificateType, String certificatePassword, String certificateAlias, CertificateUsage certificateUsage) {
        return FeatureConfigurationStatus.FAILURE;
    }

    @Override
    public boolean isCertificateInstalled(String certificateAlias, CertificateUsage certificateUsage) {
        return false;
    }

    @Override
    public boolean isSupported() {
        return false;
    }
}
