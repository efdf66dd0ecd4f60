/*
 * Installs a certificate by staging it in the pending certificate store and then handing the
 * staged entry to the credential storage manager; that manager's status becomes the result. The
 * raw data is parsed for issuer, serial and subject. For PKCS12 data the first key pair is also
 * extracted with the given password so it can be stored with the entry. Subclasses can replace the
 * final step by overriding showInstallationUI, and they can reach the store through the protected
 * field.
 */
package net.quaritor.mobicontrol.cert;

import com.google.common.base.Optional;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.mobicontrol.reporting.FeatureConfigurationStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class GenericCertificateManager implements CertificateManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(GenericCertificateManager.class);

    private final CredentialStorageManager credentialStorageManager;

    protected final PendingCertificateStore pendingCertificateStore;

    private final CertificateKeyStoreHelper keyStoreHelper;

    @Inject
    public GenericCertificateManager(CredentialStorageManager credStorageManager, PendingCertificateStore pendingCertStore,
            CertificateKeyStoreHelper keyStoreHelper) {
        this.credentialStorageManager = credStorageManager;
        this.pendingCertificateStore = pendingCertStore;
        this.keyStoreHelper = keyStoreHelper;
    }

    @Override
    public FeatureConfigurationStatus addCertificate(CertificateParameters params) {
        byte[] certData = params.getData();
        CertificateType certType = params.getCertType();
        String certPassword = params.getCertPassword();
        String installType = params.getInstallType();

        Optional<CertificateMetadata> cert = CertificateHelper.fromRawData(certData, certPassword);

        if (cert.isPresent()) {
            // The alias uses the subject's common name plus the serial number. The store itself is
            // keyed by issuer DN and serial.
            String alias = CertificateHelper.createAlias(CertificateHelper.getCommonName(cert.get().getSubjectDN()), cert.get().getSerialNumber());
            PublicPrivateKeyPair keyData = getPublicPrivateKeyPair(certData, certType, certPassword);

            // Adding replaces an earlier default-usage entry with the same issuer and serial. The
            // entry is then read back, so installation works from the stored, decoded copy rather
            // than from the arguments.
            pendingCertificateStore.addPendingCertificate(cert.get().getIssuerDN(), cert.get().getSerialNumber(), certData, certType, certPassword, alias,
                    keyData.getPublicKeyBytes(), keyData.getPrivateKeyBytes(), installType);

            Optional<PendingCertificateStore.PendingCertificate> pendingCert = pendingCertificateStore.findPendingCertificate(cert.get().getIssuerDN(),
                    cert.get().getSerialNumber());

            if (pendingCert.isPresent()) {
                return showInstallationUI(pendingCert.get());
            }
        }
        // Reached when the raw data does not parse or when the read-back finds no entry.
        return FeatureConfigurationStatus.FAILURE;
    }

    private PublicPrivateKeyPair getPublicPrivateKeyPair(byte[] certData, CertificateType certType, String password) {
        // Starts as a pair built from nulls, so callers always get an object even when no keys are
        // extracted.
        PublicPrivateKeyPair keyData = new PublicPrivateKeyPair(null, null, null);

        if (CertificateType.PKCS12 == certType) {
            try {
                // Only PKCS12 data is searched for keys. A CertificateProcessingException is
                // logged and the null-built pair is kept, so installation goes on without stored
                // keys.
                keyData = keyStoreHelper.getFirstKeyPairFromPkcs12(certData, password);
            } catch (CertificateProcessingException e) {
                LOGGER.error("Could not extract private or public key from certificate automatically. Ask user for password", e);
            }
        }
        return keyData;
    }


    @Override
    public boolean deleteCertificate(String issuerDn, String serialNumber, boolean removeFromDb) {
        return false;
    }

    @Override
    public List<CertificateMetadata> listCertificates() {
        return Collections.emptyList();
    }

    /**
     * Uses the stored entry's alias, certificate bytes, type and password. The stored keys and
     * install type are not passed at this step.
     */
    protected FeatureConfigurationStatus showInstallationUI(PendingCertificateStore.PendingCertificate pendingCert) {
        return credentialStorageManager.installCertificate(pendingCert.getAlias(), pendingCert.getCertificate(),
                pendingCert.getCertificateType(), pendingCert.getPassword());
    }

    @Override
    public void installPendingCertificates() {
    }
}
