/*
 * Opens PKCS#12 data as a KeyStore and returns the first entry that holds a private key, together
 * with its certificate and that certificate's public key. Aliases are walked in the order the
 * store enumerates them. KeyStore failures are wrapped in CertificateProcessingException, and the
 * same exception is raised when no key entry exists.
 */
package net.quaritor.mobicontrol.cert;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.util.Enumeration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A collection of helper functions for KeyStore manipulation.
 */
public class CertificateKeyStoreHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(CertificateKeyStoreHelper.class);
    private static final String KEYSTORE_ERROR_MESSAGE = "Failed to extract keys from keystore";
    private static final String CERTIFICATE_ERROR_MESSAGE = "Failed to extract keys from certificate";

    /**
     * Gets the first public/private key pair from a PKCS#12 KeyStore.
     * 
     * @param data
     *            KeyStore data.
     * @param password
     *            KeyStore password.
     * @return First public/private key pair found.
     * @throws CertificateProcessingException
     */
    public PublicPrivateKeyPair getFirstKeyPairFromPkcs12(final byte[] data, final String password)
            throws CertificateProcessingException {
        try {
            final KeyStore store = CertificateHelper.createPkcsKeyStore(data, password);
            // The store password is reused to recover the entry, so the private key must be
            // protected by that same password.
            final KeyStore.PasswordProtection passwordProtection = new KeyStore.PasswordProtection(password.toCharArray());

            final Enumeration<String> aliases = store.aliases();

            while (aliases.hasMoreElements()) {
                final String alias = aliases.nextElement();

                // Entries holding only a trusted certificate fail this test and are skipped; the
                // first key entry found ends the search.
                if (store.isKeyEntry(alias)) {
                    LOGGER.debug("alias: {}", alias);

                    final KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)store.getEntry(
                            alias, passwordProtection);
                    final Certificate certificate = privateKeyEntry.getCertificate();
                    // The public key is taken from the entry's certificate rather than derived
                    // from the private key.
                    return new PublicPrivateKeyPair(certificate.getPublicKey(), privateKeyEntry.getPrivateKey(), certificate);
                }
            }
        } catch (final UnrecoverableEntryException | NoSuchAlgorithmException | SecurityException | KeyStoreException e) {
            throw new CertificateProcessingException(CERTIFICATE_ERROR_MESSAGE, e);
        }

        // Reached only when the store opened but no alias held a key, an empty store included.
        LOGGER.error("failed to find any keys in keystore");
        throw new CertificateProcessingException(KEYSTORE_ERROR_MESSAGE);
    }
}
