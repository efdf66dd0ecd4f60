/*
 * Keeps certificates and private keys in a KeyStore of the platform's default type, persisted to a
 * single file. The KeyStore is loaded lazily on the first getKeyStore call and then cached. Every
 * store or delete changes the cached copy and rewrites the whole file with the password passed in.
 * A file that cannot be read with the given password is deleted and replaced by an empty KeyStore,
 * so its entries are lost. Hex certificate strings are decoded and filed under the SHA-1 hex of
 * the string itself.
 */
package net.quaritor.ssl.certificate;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import net.quaritor.mobicontrol.MobiControlRuntimeException;
import net.quaritor.mobicontrol.cert.CertificateHelper;
import net.quaritor.mobicontrol.util.IOUtils;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple CertificateStore implementation using an underlying disk file.
 */
public class FileCertificateStore implements CertificateStore {
    private static final String EXCEPTION_MESSAGE = "Exception:";
    private static final Logger LOGGER = LoggerFactory.getLogger(FileCertificateStore.class);

    private final File keyStoreFile;
    /**
     * Null until the first load. After that, the password given to later calls no longer affects
     * which KeyStore is used.
     */
    private KeyStore keyStore;

    @Inject
    public FileCertificateStore(File keyStoreFile) {
        this.keyStoreFile = keyStoreFile;
    }

    @Override
    public synchronized int size() {
        // Reports 0 before the first load instead of reading the file, so calling size() never
        // triggers a load.
        if (keyStore == null) {
            return 0;
        }

        try {
            return keyStore.size();
        } catch (KeyStoreException e) {
            throw new MobiControlRuntimeException(String.format("Error getting key store size."), e);
        }
    }

    @Override
    public void storeCertificates(List<String> certificates, char[] keystorePassword) throws CertificateException {
        // Stops at the first failing certificate. Those before it are already stored and written
        // to the file.
        for (String storeCert : certificates) {
            storeCertificate(storeCert, keystorePassword);
        }
    }

    @Override
    public synchronized KeyStore getKeyStore(char[] keystorePassword) {
        if (keyStore == null) {
            readFromFile(keystorePassword);
        }
        return keyStore;
    }

    @Override
    public void storeCertificate(String alias, char[] keystorePassword, X509Certificate certificate) throws KeyStoreException {
        LOGGER.debug("[storeCertificate1] {}", alias);
        // An alias that already holds a trusted certificate entry is replaced. writeToFile only
        // logs failures, so the entry stays in memory even if the file is not updated.
        getKeyStore(keystorePassword).setCertificateEntry(alias, certificate);
        writeToFile(keystorePassword);
    }

    @Override
    public void storeCertificate(String cert, char[] keystorePassword) throws CertificateException {
        LOGGER.debug("{}", cert);
        try {
            // The alias is the SHA-1 of the hex text in the platform default charset, not of the
            // decoded bytes. Storing the same string twice therefore overwrites one entry instead
            // of adding a duplicate.
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.reset();
            md.update(cert.getBytes());
            String hexId = StringUtils.byteArrayToHex(md.digest());

            Optional<byte[]> bc = StringUtils.hexToByteArray(cert);
            if (!bc.isPresent()) {
                throw new CertificateException("Can't convert root certificate from string.");
            }
            storeCertificate(hexId, bc.get(), keystorePassword);
        } catch (CertificateException ce) {
            LOGGER.error(EXCEPTION_MESSAGE, ce);
            throw ce;
        } catch (Exception e) {
            // Any other failure, including a KeyStoreException raised while storing, is rethrown
            // as a CertificateException, so callers handle one exception type.
            LOGGER.error(EXCEPTION_MESSAGE, e);
            throw new CertificateException(e);
        }
    }

    @Override
    public synchronized void resetKeyStore(char[] keystorePassword) {
        LOGGER.debug(" resetting Key Store");
        // The file is deleted first, so readFromFile finds nothing and loads an empty KeyStore. No
        // file exists again until the next write.
        deleteFile(getFile());
        readFromFile(keystorePassword);
    }

    @Override
    public void deleteCertificate(String alias, char[] keystorePassword) {
        try {
            getKeyStore(keystorePassword).deleteEntry(alias);
            writeToFile(keystorePassword);
        } catch (KeyStoreException e) {
            // Failures are only logged, so callers cannot tell whether the entry was removed.
            LOGGER.error("Failed to delete certificate", e);
        }
    }

    @Override
    public void storeCertificate(String alias, byte[] encodedCert, char[] keystorePassword) throws KeyStoreException {
        LOGGER.debug("{}", alias);
        storeCertificate(alias, keystorePassword, CertificateHelper.createCertificate(encodedCert));
    }

    @Override
    public void storePrivateKeyEntry(String alias, KeyStore.PrivateKeyEntry pk, char[] keystorePassword) throws KeyStoreException {
        // The private key is protected with the same password as the keystore itself.
        getKeyStore(keystorePassword).setKeyEntry(alias, pk.getPrivateKey(), keystorePassword, pk.getCertificateChain());
        writeToFile(keystorePassword);
    }

    private void readFromFile(char[] keystorePassword) {
        final KeyStore ks;
        try {
            ks = KeyStore.getInstance(KeyStore.getDefaultType());
        } catch (KeyStoreException e) {
            LOGGER.error(EXCEPTION_MESSAGE, e);
            throw new IllegalStateException(e);
        }
        FileInputStream fis = null;
        try {
            // Without a non-empty password an existing file is not read. The store starts empty,
            // and the next write replaces the file.
            if (getFile().exists() && keystorePassword != null && keystorePassword.length > 0) {
                fis = new FileInputStream(getFile());
                ks.load(fis, keystorePassword);
            } else {
                ks.load(null, null);
            }
        } catch (Exception e) {
            LOGGER.error(EXCEPTION_MESSAGE, e);
            // The stream is closed before deleteAndCreateNew deletes the file, and the finally
            // block closes it again.
            IOUtils.closeQuietly(fis);
            keyStore = deleteAndCreateNew(ks);
            LOGGER.debug("Keystore Opened. KeyStore[{}] Size: {}", getFile().getPath(), size());
            return;
        } finally {
            IOUtils.closeQuietly(fis);
        }

        keyStore = ks;

        LOGGER.debug("Keystore Opened. KeyStore[{}] Size: {}", getFile().getPath(), size());
    }

    /**
     * Reuses the KeyStore instance whose load failed and initialises it empty. A failure here is
     * not recovered and surfaces as IllegalStateException.
     */
    private KeyStore deleteAndCreateNew(KeyStore ks) {
        LOGGER.debug("keystore not initialized, creating new.");
        try {
            deleteFile(getFile());
            ks.load(null, null);
        } catch (Exception e) {
            LOGGER.error(EXCEPTION_MESSAGE, e);
            throw new IllegalStateException(e);
        }

        return ks;
    }

    private static void deleteFile(File file) {
        if (file.exists() && !file.delete()) {
            LOGGER.debug(" unable to delete the file");
        }
    }

    /**
     * Assumes keyStore is already loaded, which holds because every caller goes through
     * getKeyStore first. FileOutputStream truncates the old file, and errors are logged rather
     * than thrown.
     */
    private synchronized void writeToFile(final char[] password) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(getFile());
            keyStore.store(fos, password);
        } catch (Exception e) {
            LOGGER.error(EXCEPTION_MESSAGE, e);
        } finally {
            IOUtils.closeQuietly(fos);
            LOGGER.debug("keystore[{}] closed size in mem: {}", getKeyStoreFile().getPath(), size());
        }
    }

    private File getFile() {
        File file = getKeyStoreFile();
        File directory = file.getParentFile();
        // Missing parent folders are created on demand so that a later FileOutputStream can open
        // the file. A failed mkdirs is only logged.
        if (directory != null && !directory.exists()) {
            final boolean mkdirs = directory.mkdirs();
            if (!mkdirs) {
                LOGGER.debug("unable to create directory[{}] closed size in mem: {}", getKeyStoreFile().getPath(), size());
            }
        }
        return file;
    }

    private File getKeyStoreFile() {
        return keyStoreFile;
    }
}
