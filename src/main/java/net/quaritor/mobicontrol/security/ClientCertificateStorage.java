/*
 * Manages the single client certificate used for TLS client authentication, kept as a private-key
 * entry in the injected client-auth CertificateStore under an alias read from ConnectionSettings.
 * Imports read a key store file or stream and copy each private-key entry into the store under a
 * name CertificateHelper derives from the certificate, protected with the provider's store
 * password. For a connection, getKeyManagers copies the configured entry into a one-entry
 * in-memory key store and wraps the resulting X509 key managers so the server's issuer list is
 * ignored. backup and restore carry the alias and that one-entry store through a
 * ConnectionBackupStorage, and an agent wipe message deletes the configured entry.
 */
package net.quaritor.mobicontrol.security;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.X509KeyManager;

import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.mobicontrol.agent.config.ConnectionBackupStorage;
import net.quaritor.mobicontrol.cert.CertificateHelper;
import net.quaritor.mobicontrol.cert.CertificateMetadata;
import net.quaritor.mobicontrol.cert.CertificateParameters;
import net.quaritor.mobicontrol.cert.CertificateType;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.util.IOUtils;
import net.quaritor.mobicontrol.util.func.collections.IterTools;
import net.quaritor.ssl.KeyStorePasswordProvider;
import net.quaritor.ssl.certificate.CertificateStore;
import net.quaritor.ssl.certificate.ClientAuthPKI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Storage for client certificate. Handles certificate setting / deleting / extracting management
 */
@Subscriber
public class ClientCertificateStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(ClientCertificateStorage.class);

    /**
     * Keys under which backup writes, and restore reads, the configured alias and the serialized
     * one-entry key store.
     */
    private static final String CLIENT_CERT_NAME = "client_cert_name";
    private static final String CLIENT_CERT = "client_cert";

    /**
     * Holds the alias of the active client certificate; every lookup, delete on wipe and backup
     * goes through it.
     */
    private final ConnectionSettings connectionSettings;
    private final CertificateStore certificateStore;
    /**
     * Supplies the one password used for the persistent store, for the entries inside it and for
     * the in-memory and backed-up copies.
     */
    private final KeyStorePasswordProvider keyStorePasswordProvider;

    @Inject
    public ClientCertificateStorage(final ConnectionSettings connectionSettings,
                                    @ClientAuthPKI final CertificateStore certificateStore,
                                    final KeyStorePasswordProvider keyStorePasswordProvider) {
        this.connectionSettings = connectionSettings;
        this.certificateStore = certificateStore;
        this.keyStorePasswordProvider = keyStorePasswordProvider;
    }

    /**
     * Prepare {@link KeyManager} array to be used in SSL context
     *
     * @return array with key managers or null if no key available
     */
    public KeyManager[] getKeyManagers() {
        // Only the configured entry is handed to the factory, so the TLS handshake can never
        // present any other key from the persistent store.
        final KeyStore activeClientCertificate = getActiveClientCertificate();
        if (activeClientCertificate != null) {
            try {
                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                // The same password protected the entry when getActiveClientCertificate copied it,
                // so the factory can unlock the private key with it.
                keyManagerFactory.init(activeClientCertificate, getKeyStorePassword());
                return enforceUsageOfMcClientCertificate(keyManagerFactory.getKeyManagers());
            } catch (final NoSuchAlgorithmException | KeyStoreException | UnrecoverableKeyException e) {
                LOGGER.error("Failed to create keyManagerFactory", e);
                // Returning null (both here and when no certificate is set) leaves it to the
                // caller to build its SSL context without client keys.
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Get a client certificate which has been configured for mobicontrol
     *
     * @return configured client certificate or null if no certificate
     */
    @SuppressWarnings("squid:S2095")
    public KeyStore getActiveClientCertificate() {
        final KeyStore fullKeyStore = getKeyStore();
        final String alias = getClientAlias();
        final char[] keyStorePassword = getKeyStorePassword();
        try {
            // A missing or unset alias is not an error: it is logged and the method falls through
            // to return null.
            if (fullKeyStore.containsAlias(alias)) {
                LOGGER.info("Using {} for client authentication", alias);
                final Key privateKey = fullKeyStore.getKey(alias, keyStorePassword);
                final Certificate[] chain = fullKeyStore.getCertificateChain(alias);
                // Copies key and chain into a fresh in-memory store; load(null, ...) is required
                // to initialize an empty KeyStore before setKeyEntry can be called.
                final KeyStore singleCertKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                singleCertKeyStore.load(null, keyStorePassword);
                // The entry name inside the copy is fixed, so key managers built from it see
                // exactly one alias whatever the configured name was.
                singleCertKeyStore.setKeyEntry("client certificate", privateKey, keyStorePassword, chain);
                return singleCertKeyStore;
            } else {
                LOGGER.info("Cannot find certificate {} for client authentication", alias);
            }
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException
                | UnrecoverableKeyException e) {
            LOGGER.error("Failed to load client certificate", e);
        }

        return null;
    }

    /**
     * Returns true if mobicontrol client certificate exists
     *
     * @return true if client certificate exists
     */
    public boolean hasClientCertificate() {
        try {
            // A KeyStoreException is treated the same as a missing certificate and yields false.
            return getKeyStore().getCertificate(getClientAlias()) != null;
        } catch (final KeyStoreException e) {
            return false;
        }
    }

    /**
     * Get metadata form the currently saved client certificate
     *
     * @return client certificate meta information
     */
    public Optional<CertificateMetadata> getClientCertificateMetadata() {
        try {
            // Any exception, from the store or from CertificateHelper, is reported as a missing
            // certificate with an absent result.
            return CertificateHelper.fromCertificate(getKeyStore().getCertificate(getClientAlias()));
        } catch (final Exception e) {
            LOGGER.warn("No client certificate found");
            return Optional.absent();
        }
    }

    /**
     * Set a new client certificate
     */
    @SuppressWarnings("squid:S2095")
    public void setClientCertificate(final CertificateParameters certParams) throws ClientCertificateException {
        final String certPath = certParams.getCertPath();
        LOGGER.debug("Certificate path is {}", certPath);

        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(certPath);
            // A file import is always read as PKCS12 using the password from the parameters; the
            // stream is closed in the finally block even when the import throws.
            setClientCertificate(fileInputStream, certParams.getCertPassword().toCharArray(), CertificateType.PKCS12.asString());
        } catch (final FileNotFoundException e) {
            throw new ClientCertificateException(e);
        } finally {
            IOUtils.closeQuietly(fileInputStream);
        }
    }

    /**
     * Clear client certificate on agent wipe
     */
    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    public void clearClientCertificateOnWipe() {
        LOGGER.debug("Certificate wipe");
        try {
            deleteCertificate(getClientAlias());
        } catch (KeyStoreException e) {
            LOGGER.error("Certificate wipe exception ", e);
        }
    }

    /**
     * Delete client certificate if it is the same as in incoming parameters
     *
     * @param certParams param used to identify the certificate to delete
     * @return true if the certificate was deleted
     */
    public boolean deleteClientCertificate(final CertificateParameters certParams) {
        try {
            // The alias is rebuilt from issuer CN and serial number, so only an entry whose stored
            // name matches that pair is removed; any failure is logged and gives false.
            return deleteCertificate(CertificateHelper.createAlias(
                    certParams.getIssuerCn(),
                    certParams.getSerialNumber()));
        } catch (Exception e) {
            LOGGER.error("Failed to delete client certificate", e);
        }

        return false;
    }

    /**
     * Returns true only when an entry existed under the alias and was removed; otherwise the store
     * is left untouched.
     */
    private boolean deleteCertificate(final String normalizedAlias) throws KeyStoreException {
        if (getKeyStore().containsAlias(normalizedAlias)) {
            certificateStore.getKeyStore(getKeyStorePassword()).deleteEntry(normalizedAlias);
            return true;
        }
        return false;
    }

    /**
     * Saves client certificate into bundle
     */
    public void backup(final ConnectionBackupStorage backupStorage) {
        LOGGER.debug("Saving client certificate into bundle");
        backupStorage.put(CLIENT_CERT_NAME, connectionSettings.getClientCertificateAlias());
        // When no certificate is active this writes the empty array rather than null.
        backupStorage.put(CLIENT_CERT, getCertificateAsBytes());
    }

    /**
     * Reads client certificate from the bundle
     *
     * @param backupStorage bundle to read from
     */
    public void restore(final ConnectionBackupStorage backupStorage) {
        LOGGER.debug("Reading client certificate from backupStorage");
        // The alias is restored before the certificate bytes, and even when no bytes were saved.
        connectionSettings.setClientCertificateAlias(backupStorage.getString(CLIENT_CERT_NAME));

        byte[] bytes = backupStorage.getByteArray(CLIENT_CERT);
        if (bytes != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            try {
                // The bytes are what getCertificateAsBytes wrote: a default-type store protected
                // by the store password, so the same type and password are used to read them back.
                // Any exception, including from the empty array written when no certificate was
                // active, is logged rather than thrown.
                setClientCertificate(bais, getKeyStorePassword(), KeyStore.getDefaultType());
            } catch (final Exception e) {
                LOGGER.error("Cannot import client certificate", e);
            } finally {
                IOUtils.closeQuietly(bais);
            }
        }
    }

    /**
     * Returns a same-length array in which each X509KeyManager is wrapped and any other manager is
     * kept as is; a null input stays null.
     */
    private static KeyManager[] enforceUsageOfMcClientCertificate(final KeyManager[] sourceKeyManagers) {
        if (sourceKeyManagers == null) {
            return null;
        }

        final KeyManager[] keyManagers = new KeyManager[sourceKeyManagers.length];

        for (int i = 0; i < sourceKeyManagers.length; i++) {
            final KeyManager keyManager = sourceKeyManagers[i];
            if (keyManager instanceof X509KeyManager) {
                keyManagers[i] = new MobiControlEnforcedKeyManager((X509KeyManager) sourceKeyManagers[i]);
            } else {
                keyManagers[i] = keyManager;
            }
        }

        return keyManagers;
    }

    /**
     * Shared zero-length result, so backup always stores a non-null array.
     */
    private static final byte[] EMPTY = new byte[0];

    /**
     * Serializes the one-entry store from getActiveClientCertificate with the store password; no
     * certificate or a store failure gives EMPTY.
     */
    private byte[] getCertificateAsBytes() {
        final KeyStore activeClientCertificate = getActiveClientCertificate();

        if (activeClientCertificate != null) {
            try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
                activeClientCertificate.store(bos, getKeyStorePassword());
                return bos.toByteArray();
            } catch (final KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
                LOGGER.error("Failed to store client certificate", e);
            }
        }

        return EMPTY;
    }

    /**
     * Loads the stream as the given key store type and imports every alias in turn. Any failure
     * becomes a ClientCertificateException, and entries stored before the failing alias stay in
     * the store.
     */
    public void setClientCertificate(final InputStream p12InputStream, final char[] password, final String keyStoreType) throws ClientCertificateException {
        try {
            final KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            keyStore.load(p12InputStream, password);
            for (final String alias : IterTools.asIterable(keyStore.aliases())) {
                storeKeyByAlias(alias, keyStore, password);
            }
        } catch (final Exception e) {
            throw new ClientCertificateException(e);
        }
    }

    private void storeKeyByAlias(final String alias, final KeyStore keyStore, final char[] password) throws ClientCertificateException {
        try {
            // The import password is used both for the source file and for each entry inside it,
            // so a file whose entries use a different password fails here.
            final KeyStore.Entry entry = keyStore.getEntry(alias, new KeyStore.PasswordProtection(password));
            if (entry instanceof KeyStore.PrivateKeyEntry) {
                final X509Certificate cert = (X509Certificate) ((KeyStore.PrivateKeyEntry) entry).getCertificate();
                // The stored name comes from the certificate itself, not from the alias in the
                // imported file.
                final String normalizedAlias = CertificateHelper.createAliasForIssuer(cert);
                LOGGER.debug("Storing client cert {} -> {}", alias, normalizedAlias);
                // The entry is re-protected with the store password, not the import password.
                certificateStore.storePrivateKeyEntry(normalizedAlias, (KeyStore.PrivateKeyEntry) entry, getKeyStorePassword());
            } else {
                // Entries without a private key, such as lone trusted certificates, are skipped
                // with a warning and do not fail the import.
                LOGGER.warn("Entry does not contain private key {}", entry);
            }
        } catch (final Exception e) {
            throw new ClientCertificateException(e);
        }
    }

    private String getClientAlias() {
        LOGGER.debug("Get Client Alias");
        // The configured alias is normalized so it matches names produced by CertificateHelper on
        // import.
        final String alias = CertificateHelper.normalizeAlias(connectionSettings.getClientCertificateAlias());
        LOGGER.debug("Client Alias is {}", alias);
        return alias;
    }

    private KeyStore getKeyStore() {
        return certificateStore.getKeyStore(getKeyStorePassword());
    }

    private char[] getKeyStorePassword() {
        return keyStorePasswordProvider.getPassword();
    }

    /**
     * Passes null issuers to every alias lookup, which the X509KeyManager contract treats as any
     * issuer, so the loaded certificate is offered even when the server's list of accepted issuers
     * does not name its CA. Chain and key lookups are delegated unchanged.
     */
    private static final class MobiControlEnforcedKeyManager implements X509KeyManager {
        private final X509KeyManager keyManager;

        private MobiControlEnforcedKeyManager(final X509KeyManager keyManager) {
            this.keyManager = keyManager;
        }

        @Override
        public String[] getClientAliases(final String keyType, final Principal[] issuers) {
            return keyManager.getClientAliases(keyType, null);
        }

        @Override
        public String chooseClientAlias(final String[] keyType, final Principal[] issuers, final Socket socket) {
            return keyManager.chooseClientAlias(keyType, null, socket);
        }

        @Override
        public String[] getServerAliases(final String keyType, final Principal[] issuers) {
            return keyManager.getServerAliases(keyType, null);
        }

        @Override
        public String chooseServerAlias(final String keyType, final Principal[] issuers, final Socket socket) {
            return keyManager.chooseServerAlias(keyType, null, socket);
        }

        @Override
        public X509Certificate[] getCertificateChain(final String alias) {
            return keyManager.getCertificateChain(alias);
        }

        @Override
        public PrivateKey getPrivateKey(final String alias) {
            return keyManager.getPrivateKey(alias);
        }
    }
}
