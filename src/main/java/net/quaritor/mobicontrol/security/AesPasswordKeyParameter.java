/*
 * Derives an AES key from a password with PBKDF2 and uses it to wrap a second, random AES key. The
 * stream layout is salt, IV, then the inner key parameter encrypted under the password key.
 * writeEncryptedAesKeyParameter produces this layout and readEncryptedAesKeyParameter reverses it.
 * readOrGenerateWriteParameter reads the file, or generates a fresh key and writes it out when
 * reading is not possible or fails. Password and iteration count are not stored, so a read must
 * pass the same values the write used.
 */
package net.quaritor.mobicontrol.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import net.quaritor.mobicontrol.util.IOUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AesPasswordKeyParameter extends AesKeyParameter {

    private static final Logger LOGGER = LoggerFactory.getLogger(AesPasswordKeyParameter.class);

    /**
     * Sized KEY_LENGTH/8 bytes, so 32 bytes with a 256-bit key.
     */
    private final byte[] salt;

    public static final String SECRET_KEY_FACTORY_ALGORITHM = "PBKDF2withHmacSHA1";

    private AesPasswordKeyParameter(String password, int iteration, byte[] salt, byte[] iv) {
        this.salt = salt;
        // salt must be assigned before generateKey runs, since generateKey reads this.salt.
        this.iv = iv;
        this.key = generateKey(password, iteration);
    }

    public static AesPasswordKeyParameter getInstance(String password, int iteration) {
        return getInstance(password, iteration, new SecureRandom());
    }

    public static AesPasswordKeyParameter getInstance(String password, int iteration, SecureRandom random) {
        byte[] salt = generateRandomSalt(random);
        byte[] iv = generateRandomIv(random);
        return new AesPasswordKeyParameter(password, iteration, salt, iv);
    }

    @Override
    public void writeInstance(OutputStream stream) throws IOException {
        // Only salt and IV are written; the key is derived again from the password on read.
        stream.write(this.salt);
        stream.write(this.iv);
    }

    public static AesPasswordKeyParameter readInstance(InputStream stream, String password, int iteration) throws IOException {
        byte[] salt = newSalt();
        if (stream.read(salt) < salt.length) {
            throw new IOException("Failed to read salt");
        }
        byte[] iv = newIv();
        if (stream.read(iv) < iv.length) {
            throw new IOException("Failed to read IV");
        }
        return new AesPasswordKeyParameter(password, iteration, salt, iv);
    }

    public void writeEncryptedAesKeyParameter(OutputStream stream, AesKeyParameter aesKeyParameter) throws IOException {
        this.writeInstance(stream);
        Cipher cipher = this.generateEncryptCipher();
        // The inner plaintext is IV plus key, 48 bytes for a 256-bit key; PKCS5 padding then adds
        // a full block, so 64 encrypted bytes follow the 48-byte salt and IV header.
        CipherOutputStream cipherOutputStream = new CipherOutputStream(stream, cipher);
        aesKeyParameter.writeInstance(cipherOutputStream);
        cipherOutputStream.flush();
        // close finalizes the cipher and writes the last padded block; CipherOutputStream.close
        // also closes the underlying stream.
        cipherOutputStream.close();
    }

    public static AesKeyParameter readEncryptedAesKeyParameter(InputStream stream, String password, int iteration) throws IOException {
        // Consumes the salt and IV header first, leaving the stream at the start of the
        // ciphertext.
        AesPasswordKeyParameter passwordKeyParameter = AesPasswordKeyParameter.readInstance(stream, password, iteration);
        Cipher cipher = passwordKeyParameter.generateDecryptCipher();
        CipherInputStream cipherInputStream = new CipherInputStream(stream, cipher);
        AesKeyParameter aesKeyParameter = AesKeyParameter.readInstance(cipherInputStream);
        // Reading to the end finalizes the cipher, so bad padding raises an IOException.
        while (cipherInputStream.read() != -1) {
        }
        return aesKeyParameter;
    }

    public static AesKeyParameter readOrGenerateWriteParameter(File file, String password, int iteration) {
        AesKeyParameter aesKeyParameter = null;
        // A missing or unreadable file skips straight to generation.
        if (file.canRead()) {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                aesKeyParameter = readEncryptedAesKeyParameter(inputStream, password, iteration);
                LOGGER.debug("read key size: {}", aesKeyParameter.getKey().getEncoded().length);
            } catch (Exception ex) {
                LOGGER.error("read exception: ", ex);
            } finally {
                if (inputStream != null) {
                    IOUtils.closeQuietly(inputStream);
                }
            }
        }
        if (aesKeyParameter == null) {
            SecureRandom random = new SecureRandom();
            aesKeyParameter = AesKeyParameter.getInstance(random);
            // The inner key and the password salt and IV are all drawn from the same SecureRandom.
            AesPasswordKeyParameter passwordKeyParameter = AesPasswordKeyParameter.getInstance(password, iteration, random);
            LOGGER.debug("generate key size: {}", aesKeyParameter.getKey().getEncoded().length);
            OutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(file);
                passwordKeyParameter.writeEncryptedAesKeyParameter(outputStream, aesKeyParameter);
            } catch (Exception ex) {
                // A write failure is only logged; the new key is still returned even though it was
                // not saved for later reads.
                LOGGER.error("write exception: ", ex);
            } finally {
                if (outputStream != null) {
                    IOUtils.closeQuietly(outputStream);
                }
            }
        }
        return aesKeyParameter;
    }

    private static byte[] newSalt() {
        return new byte[KEY_LENGTH / 8];
    }

    private static byte[] generateRandomSalt(SecureRandom random) {
        byte[] salt = newSalt();
        random.nextBytes(salt);
        return salt;
    }

    private SecretKey generateKey(String password, int iteration) {
        // PBKDF2 with HMAC-SHA1 derives KEY_LENGTH bits from the password and salt over the given
        // iteration count.
        PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), this.salt, iteration, KEY_LENGTH);
        SecretKey secretKeySpec;
        try {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(SECRET_KEY_FACTORY_ALGORITHM);
            byte[] key = keyFactory.generateSecret(keySpec).getEncoded();
            secretKeySpec = new SecretKeySpec(key, ALGORITHM);
        } catch (Exception e) {
            // we should never reach here.
            LOGGER.error("should not reach here", e);
            // With a null key, generateCipher later fails to initialize and also returns null.
            secretKeySpec = null;
        }
        return secretKeySpec;
    }
}
