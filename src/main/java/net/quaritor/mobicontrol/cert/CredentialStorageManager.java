/*
 * Installs a certificate into credential storage under an alias, checks whether an alias is
 * installed, and removes by alias, optionally from client storage.
 */
package net.quaritor.mobicontrol.cert;

import net.quaritor.mobicontrol.reporting.FeatureConfigurationStatus;

public interface CredentialStorageManager {
    FeatureConfigurationStatus installCertificate(final String alias, final byte[] rawData,
                                                  final CertificateType certType, final String password);

    boolean isCertificateInstalled(String alias);

    boolean removeCertificate(final String alias, final boolean useClientStorage);
}
