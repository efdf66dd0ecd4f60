/*
 * Reconciles stored certificate metadata with the certificates reported by the read-only lister.
 * sync runs only while the keystore is unlocked. It adds each listed certificate that storage
 * lacks, then removes each stored one that is neither listed nor installed under its alias in
 * credential storage. Both membership tests use CertificateMetadata.equals, which compares the
 * serial number and the issuer common name.
 */
package net.quaritor.mobicontrol.cert;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.quaritor.mobicontrol.device.security.KeyStoreLockManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public final class CertificateStorageSync {
    private static final Logger LOGGER = LoggerFactory.getLogger(CertificateStorageSync.class);
    private final CertificateMetadataLister storageReadOnly;
    private final CertificateMetadataStorage storage;
    private final CredentialStorageManager credentialStorageManager;
    private final KeyStoreLockManager lockManager;

    /**
     * Class constructor.
     *
     * @param storageReadOnly           certificate metadata list
     * @param storage                   MC2 certificate storage.
     * @param credentialStorageManager  credentials storage manager.
     * @param lockManager               key store lock manager.
     */
    @Inject
    public CertificateStorageSync(
            final CertificateMetadataLister storageReadOnly,
            final CertificateMetadataStorage storage,
            final CredentialStorageManager credentialStorageManager,
            final KeyStoreLockManager lockManager) {
        this.storageReadOnly = storageReadOnly;
        this.storage = storage;
        this.credentialStorageManager = credentialStorageManager;
        this.lockManager = lockManager;
    }

    /**
     * Sync the certs.
     */
    public void sync() {
        // A locked keystore ends the call before either list is read, so nothing is added or
        // removed.
        if (!lockManager.isKeyStoreUnlocked()) {
            LOGGER.error("keystore is locked, not syncing.");
            return;
        }

        final List<CertificateMetadata> nativeCerts = storageReadOnly.getCertificates();
        final List<CertificateMetadata> addedCerts = storage.getCertificates();

        // If either list could not be read, the whole pass is skipped. This stops a failed read
        // from acting like an empty native list, which would remove every stored entry not in
        // credential storage.
        if (null == nativeCerts || null == addedCerts) {
            LOGGER.debug("could not read certs. Skipping sync. Native certs = {}, Target certs = {}",nativeCerts, addedCerts);
        } else {
            for (final CertificateMetadata cert : nativeCerts) {
                if (!addedCerts.contains(cert)) {
                    storage.addCertificate(cert);
                    LOGGER.debug("Adding native cert: {}, sn: {}", cert.getIssuerDN(), cert.getSerialNumber());
                }
            }
            // This loop walks the list read before the additions, so certificates just added are
            // not checked again.
            for (final CertificateMetadata cert : addedCerts) {
                if (!nativeCerts.contains(cert) && !credentialStorageManager.isCertificateInstalled(cert.getAlias())) {
                    storage.removeCertificate(cert);
                    LOGGER.debug("Removing cert: {}, sn: {}", cert.getIssuerDN(), cert.getSerialNumber());
                }
            }
        }
    }
}
