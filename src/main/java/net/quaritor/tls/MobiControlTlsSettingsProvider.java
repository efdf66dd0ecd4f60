/*
 * Supplies the TLS settings used by the communication layer: the client certificate key store and
 * its password, a trusted-certificate key store assembled on demand, host name verification,
 * system root trust and whether TLS is on. The TLS mode bit mask read from RootCertificateStorage
 * decides which user-trusted stores take part. Two mutable flags add the deployment server and app
 * catalog stores. Each call to getTrustedCertificateKeyStore builds a fresh in-memory key store
 * from the stores chosen at that moment, so a change of flag or mode takes effect on the next
 * call.
 */
package net.quaritor.tls;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.inject.Inject;

import net.quaritor.comm.TlsSettingsProvider;
import net.quaritor.mobicontrol.security.ClientCertificateStorage;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.ssl.AppCatalogUserTrustedPKI;
import net.quaritor.ssl.KeyStorePasswordProvider;
import net.quaritor.ssl.RootCertificateStorage;
import net.quaritor.ssl.certificate.CertificateStore;
import net.quaritor.ssl.certificate.DeploymentServerUserTrustedPKI;
import net.quaritor.ssl.certificate.EnterprisePKI;
import net.quaritor.ssl.certificate.MobiControlPKI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MobiControlTlsSettingsProvider implements TlsSettingsProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(MobiControlTlsSettingsProvider.class);

    /**
     * Flag indicates that MobiControl signed certificates should be trusted.
     */
    public static final int TLS_MODE_MOBICONTROL = 1;

    /**
     * Flag indicates that enterprise signed certificates should be trusted.
     */
    public static final int TLS_MODE_ENTERPRISE = 2;

    /**
     * Flag indicates that third party certificates should be trusted.
     */
    private static final int TLS_MODE_THIRD_PARTY_TRUSTED = 4;

    /**
     * Settings key read by isTls; when it yields no boolean, TLS counts as enabled.
     */
    private static final StorageKey FULL_TLS = StorageKey.forSectionAndKey("Comm", "TLS");

    /**
     * Which of the four user-trusted stores are merged into the trusted key store depends on the
     * TLS mode bits and the two trust flags below.
     */
    private final CertificateStore appCatalogUserTrustedKeyStore;
    private final CertificateStore dsUserTrustedKeyStore;
    private final CertificateStore enterpriseUserTrustedKeyStore;
    private final CertificateStore mobiControlUserTrustedKeyStore;
    private final ClientCertificateStorage clientCertificateStorage;
    private final RootCertificateStorage rootCertificateStorage;
    private final KeyStorePasswordProvider keyStorePasswordProvider;
    private final SettingsStorage storage;

    /**
     * When enabled, will accept app catalog cert
     */
    private boolean trustAppCatalogCert;

    /**
     * When enabled, will accept ds cert
     */
    private boolean trustDsCert = true;

    @Inject
    public MobiControlTlsSettingsProvider(@AppCatalogUserTrustedPKI CertificateStore appCatalogUserTrustedKeyStore,
                                          @DeploymentServerUserTrustedPKI CertificateStore dsUserTrustedKeyStore,
                                          @EnterprisePKI CertificateStore enterpriseUserTrustedKeyStore,
                                          @MobiControlPKI CertificateStore mobiControlUserTrustedKeyStore,
                                          RootCertificateStorage rootCertificateStorage,
                                          ClientCertificateStorage clientCertificateStorage,
                                          KeyStorePasswordProvider keyStorePasswordProvider,
                                          SettingsStorage storage) {

        this.appCatalogUserTrustedKeyStore = appCatalogUserTrustedKeyStore;
        this.dsUserTrustedKeyStore = dsUserTrustedKeyStore;
        this.enterpriseUserTrustedKeyStore = enterpriseUserTrustedKeyStore;
        this.mobiControlUserTrustedKeyStore = mobiControlUserTrustedKeyStore;
        this.clientCertificateStorage = clientCertificateStorage;
        this.rootCertificateStorage = rootCertificateStorage;
        this.keyStorePasswordProvider = keyStorePasswordProvider;
        this.storage = storage;
    }

    @Override
    public KeyStore getClientAuthenticationKeyStore() {
        return clientCertificateStorage.getActiveClientCertificate();
    }

    @Override
    public char[] getClientAuthenticationPassword() {
        return keyStorePasswordProvider.getPassword();
    }

    @Override
    public KeyStore getTrustedCertificateKeyStore() {
        // The same password unlocks every user-trusted store read below.
        char[] password = keyStorePasswordProvider.getPassword();
        KeyStore localKeyStore = null;
        try {
            localKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream initialises an empty key store, which KeyStore requires
            // before entries can be added.
            localKeyStore.load(null, null);

            // Stores are copied in the order built by getAvailableCertificateStore. When an alias
            // appears in two stores, the later store's certificate wins, because
            // setCertificateEntry replaces an existing certificate entry.
            for (CertificateStore certStore : getAvailableCertificateStore()) {
                copyTrustedCerts(certStore.getKeyStore(password), localKeyStore);
            }

        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            // On failure the method still returns: null if getInstance itself failed, otherwise a
            // store holding whatever was copied before the error.
            LOGGER.error("failed to create local KeyStore", e);
        }
        return localKeyStore;
    }

    private static void copyTrustedCerts(KeyStore keyStore, KeyStore targetKeyStore) throws KeyStoreException {
        for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements();) {
            final String alias = aliases.nextElement();
            // Trusted certificate entries are copied as they are, provided they are X.509.
            if (keyStore.isCertificateEntry(alias)) {
                final Certificate cert = keyStore.getCertificate(alias);
                if (cert instanceof X509Certificate) {
                    targetKeyStore.setCertificateEntry(alias, cert);
                }
            } else if (keyStore.isKeyEntry(alias)) {
                // For key entries, only the first element of the chain, the entry's own
                // certificate, is copied as a trusted certificate, and the private key is not
                // copied.
                final Certificate[] certChain = keyStore.getCertificateChain(alias);
                if (certChain != null && certChain.length > 0) {
                    final Certificate cert = certChain[0];
                    if (cert instanceof X509Certificate) {
                        targetKeyStore.setCertificateEntry(alias, cert);
                    }
                }
            }
        }
    }

    @Override
    public boolean isHostNameVerified() {
        // Disable host name verification when trusting user trusted certificates on the device
        return !rootCertificateStorage.isUserTrusted();
    }

    @Override
    public boolean isSystemCertificateTrusted() {
        // Tests bit value 4: a mode of 5 (4+1) trusts system certificates, while a mode of 3 does
        // not.
        return (rootCertificateStorage.getTlsMode() & TLS_MODE_THIRD_PARTY_TRUSTED) != 0;
    }

    @Override
    public boolean isTls() {
        // Defaults to true when the Comm/TLS setting yields no boolean.
        return storage.getValue(FULL_TLS).getBoolean().or(true);
    }

    public boolean isTrustDsCert() {
        return trustDsCert;
    }


    /**
     * Takes effect on the next getTrustedCertificateKeyStore call; the field starts as true.
     */
    public void setTrustDsCert(boolean trustDsCert) {
        this.trustDsCert = trustDsCert;
    }

    public boolean isTrustAppCatalogCert() {
        return trustAppCatalogCert;
    }

    /**
     * The field starts as false, so app catalog certificates join the trusted store only after
     * this is set to true.
     */
    public void setTrustAppCatalogCert(boolean trustAppCatalogCert) {
        this.trustAppCatalogCert = trustAppCatalogCert;
    }

    private List<CertificateStore> getAvailableCertificateStore() {
        // For example, mode 3 has bits 2 and 1 set, so the list starts with the enterprise store
        // and then the MobiControl store; mode 0 adds neither.
        int tlsMode = rootCertificateStorage.getTlsMode();

        List<CertificateStore> certStores = new ArrayList<>();

        if ((tlsMode & TLS_MODE_ENTERPRISE) != 0)
            certStores.add(enterpriseUserTrustedKeyStore);

        if ((tlsMode & TLS_MODE_MOBICONTROL) != 0)
            certStores.add(mobiControlUserTrustedKeyStore);

        // The deployment server store does not depend on the TLS mode and is included unless the
        // flag is cleared.
        if (trustDsCert)
            certStores.add(dsUserTrustedKeyStore);

        if (trustAppCatalogCert)
            certStores.add(appCatalogUserTrustedKeyStore);

        return certStores;
    }
}
