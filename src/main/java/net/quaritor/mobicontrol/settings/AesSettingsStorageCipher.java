/*
 * Encrypts and decrypts settings values with AES and marks ciphertext by putting a fixed byte
 * prefix before its Base64 form. With a plain-text password, both ciphers are built at once; with
 * a key file, they are built on the first encrypt or decrypt by reading or generating key
 * parameters. decrypt passes through any input that lacks the prefix. Both directions log the
 * error and return their input unchanged if the cipher step throws.
 */
package net.quaritor.mobicontrol.settings;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;

import net.quaritor.mobicontrol.security.AesKeyParameter;
import net.quaritor.mobicontrol.security.AesPasswordKeyParameter;

import org.apache.commons.net.util.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AesSettingsStorageCipher implements SettingsStorageCipher {

    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
    /**
     * Marker written before every Base64 ciphertext; decrypt only attempts decryption when the
     * input starts with it.
     */
    private static final byte[] ENCRYPTED_PREFIX = "#^;!@".getBytes(UTF8_CHARSET);

    private static final int DEFAULT_ITERATION_COUNT = 3;

    private static final String DEFAULT_KEY_FILE_SEED = "KEY_FILE_SEED_PLACEHOLDER";

    private static final Logger LOGGER = LoggerFactory.getLogger(AesSettingsStorageCipher.class);

    /**
     * Both ciphers stay null until initCiphers sets them together.
     */
    private Cipher encryptCipher;

    private Cipher decryptCipher;
    private File keyFile;

    public AesSettingsStorageCipher(final File keyFile) {
        this.keyFile = keyFile;
    }

    public AesSettingsStorageCipher(final String plainTextPassword) {
        AesKeyParameter keyParameter =
                AesPasswordKeyParameter.getInstance(plainTextPassword, DEFAULT_ITERATION_COUNT);
        initCiphers(keyParameter);
    }

    /**
     * Compares the first match.length bytes and stops at the first mismatch; an input shorter than
     * the marker never matches.
     */
    private static boolean startsWith(final byte[] bytes, final byte[] match) {
        boolean ret = false;
        if (bytes.length < match.length) {
            return false;
        } else {
            for (int i = 0; i < match.length; i++) {
                if (bytes[i] == match[i]) {
                    ret = true;
                } else {
                    ret = false;
                }
                if (!ret) {
                    break;
                }
            }
            return ret;
        }
    }

    /**
     * The key-file constructor leaves both ciphers null, so its first encrypt or decrypt arrives
     * here and builds them from keyFile with the fixed seed and iteration count.
     */
    private void readOrGenerateCipher() {
        AesKeyParameter aesParam = AesPasswordKeyParameter.readOrGenerateWriteParameter(keyFile,
                DEFAULT_KEY_FILE_SEED,
                DEFAULT_ITERATION_COUNT);
        initCiphers(aesParam);
    }

    private void initCiphers(final AesKeyParameter aesKeyParameter) {
        encryptCipher = aesKeyParameter.generateEncryptCipher();
        decryptCipher = aesKeyParameter.generateDecryptCipher();
    }

    @Override
    public byte[] encrypt(final byte[] plainText) {
        return encrypt(plainText, ENCRYPTED_PREFIX);
    }

    /**
     * On success the result is the prefix followed by the Base64 ciphertext, and the caller's
     * plainText array is zeroed in place, so the caller must not reuse it afterwards.
     */
    public byte[] encrypt(final byte[] plainText, final byte[] prefix) {
        if (encryptCipher == null) {
            readOrGenerateCipher();
        }

        try {
            byte[] encryptedText = encryptCipher.doFinal(plainText);
            encryptedText = Base64.encodeBase64(encryptedText);

            byte[] bytes = new byte[prefix.length + encryptedText.length];
            System.arraycopy(prefix, 0, bytes, 0, prefix.length);
            System.arraycopy(encryptedText, 0, bytes, prefix.length, encryptedText.length);

            // clear the plain text input
            Arrays.fill(plainText, (byte) 0x00);

            return bytes;

        } catch (Exception e) {
            LOGGER.error("", e);
        }

        return plainText;
    }

    @Override
    public byte[] decrypt(final byte[] encText) {
        return decrypt(encText, ENCRYPTED_PREFIX);
    }

    /**
     * Strips the prefix, Base64-decodes the rest and decrypts it; for example, a 29-byte input
     * with the 5-byte default prefix leaves 24 Base64 bytes. The caller's array is zeroed only
     * after decryption succeeds.
     */
    public byte[] decrypt(final byte[] encText, final byte[] prefix) {
        if (decryptCipher == null) {
            readOrGenerateCipher();
        }

        if (!startsWith(encText, prefix)) {
            return encText;
        }

        byte[] actualEncryptedBytes = new byte[encText.length - prefix.length];
        System.arraycopy(encText, prefix.length, actualEncryptedBytes, 0, actualEncryptedBytes.length);

        try {
            byte[] decBytes = Base64.decodeBase64(actualEncryptedBytes);
            byte[] decrypted = decryptCipher.doFinal(decBytes);

            // clear the encrypted input
            Arrays.fill(encText, (byte) 0x00);

            return decrypted;

        } catch (Exception e) {
            LOGGER.error("", e);
        }
        return encText;
    }
}
