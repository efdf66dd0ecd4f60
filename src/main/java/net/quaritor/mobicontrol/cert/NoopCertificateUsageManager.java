package net.quaritor.mobicontrol.cert;

import net.quaritor.mobicontrol.reporting.FeatureConfigurationStatus;

/**
 * Certificate usage manager that declares itself unsupported. It reports every install attempt as
 * FAILURE and every installed check as false, without touching any storage.
 */
public class NoopCertificateUsageManager implements CertificateUsageManager {
    @Override
    public FeatureConfigurationStatus addCertificate(String alias, String issuerDn, CertificateUsage usage) {
        return FeatureConfigurationStatus.FAILURE;
    }

    @Override
    public FeatureConfigurationStatus addCertificate(String alias, byte[] bytes, CertificateType certificateType, String password, String installType, CertificateUsage usage) {
        return FeatureConfigurationStatus.FAILURE;
    }

    @Override
    public boolean isCertificateInstalled(String alias, CertificateUsage usage) {
        return false;
    }

    @Override
    public boolean isSupported() {
        return false;
    }
}
