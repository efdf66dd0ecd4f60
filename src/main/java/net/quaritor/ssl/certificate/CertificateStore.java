/*
 * Operations on a single key store, in which each read or change is given the store's password.
 * Certificates can be added as strings, as encoded bytes or as X509Certificate objects, with or
 * without an alias. Private key entries are stored alongside them, and entries can be deleted by
 * alias or the whole store reset.
 */
package net.quaritor.ssl.certificate;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * A key store of certificates kept under one password.
 */
public interface CertificateStore {
    int size();

    void storeCertificates(List<String> certificates, char[] keystorePassword) throws CertificateException;

    KeyStore getKeyStore(char[] keystorePassword);

    void storeCertificate(String alias, char[] keystorePassword, X509Certificate certificate) throws KeyStoreException;

    void storeCertificate(String cert, char[] keystorePassword) throws CertificateException;

    void resetKeyStore(char[] keystorePassword);

    void deleteCertificate(String alias, char[] keystorePassword);

    void storeCertificate(String alias, byte[] encodedCert, char[] keystorePassword) throws KeyStoreException;

    void storePrivateKeyEntry(String alias, KeyStore.PrivateKeyEntry pk, char[] keystorePassword) throws KeyStoreException;
}
