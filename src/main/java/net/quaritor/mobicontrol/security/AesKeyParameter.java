/*
 * Holds an AES key and a 16-byte IV, builds CBC ciphers from them, and writes or reads the pair as
 * raw bytes. getInstance fills both from a SecureRandom. writeInstance emits the IV and then the
 * encoded key, and readInstance expects that same layout with a key of KEY_LENGTH/8 bytes.
 * Subclasses use the protected constructor and set iv and key themselves.
 */
package net.quaritor.mobicontrol.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Key parameter class for aes.
 */
public class AesKeyParameter  {

    private static final Logger LOGGER = LoggerFactory.getLogger(AesKeyParameter.class);

    public static final int IV_SIZE = 16; // 128 bit;
    public static final int INITIAL_KEY_LENGTH = 256; // 256 bit;
    /**
     * Static fields initialize in textual order, so LOGGER above is ready if initKeyLength logs;
     * the result is capped at 256 bits, so a policy limit of 128 gives 128.
     */
    public static final int KEY_LENGTH = initKeyLength();

    public static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    public static final String ALGORITHM = "AES";
    protected byte[] iv;
    protected SecretKey key;

    protected AesKeyParameter() {

    }

    private AesKeyParameter(byte[] iv, SecretKey key) {
        this.iv = iv;
        this.key = key;
    }

    private static int initKeyLength() {
        try {
            // getMaxAllowedKeyLength reports Integer.MAX_VALUE when unrestricted, which min turns
            // into 256.
            return Math.min(Cipher.getMaxAllowedKeyLength(TRANSFORMATION), INITIAL_KEY_LENGTH);
        } catch (NoSuchAlgorithmException e) {
            LOGGER.error("", e);
        }
        return INITIAL_KEY_LENGTH;
    }

    public static AesKeyParameter getInstance(SecureRandom random) {
        byte[] iv = generateRandomIv(random);
        SecretKey key = generateRandomKey(random);
        return new AesKeyParameter(iv, key);
    }

    public SecretKey getKey() {
        return key;
    }

    public Cipher generateEncryptCipher() {
        return generateCipher(Cipher.ENCRYPT_MODE);
    }

    public Cipher generateDecryptCipher() {
        return generateCipher(Cipher.DECRYPT_MODE);
    }

    private Cipher generateCipher(int mode) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            AlgorithmParameterSpec ivParams = new IvParameterSpec(iv);
            cipher.init(mode, key, ivParams);
            return cipher;
        } catch (Exception e) {
            // we should never reach here
            LOGGER.error("should not reach here", e);
        }
        // Any failure to get or initialize the cipher is logged, and callers receive null instead
        // of an exception.
        return null;
    }

    public void writeInstance(OutputStream out) throws IOException {
        // The layout is IV then key; with a 256-bit key this writes 16 + 32 = 48 bytes.
        out.write(this.iv);
        out.write(this.key.getEncoded());
    }

    public static AesKeyParameter readInstance(InputStream in) throws IOException {
        byte[] iv = newIv();
        // Each field is taken with a single read call, and fewer bytes than requested, including
        // -1 at end of stream, raises IOException.
        if (in.read(iv) < iv.length) {
            throw new IOException("Failed to read IV");
        }
        // The key size is not stored, so writer and reader must agree on KEY_LENGTH.
        int keyLen = KEY_LENGTH / 8;
        byte[] key = new byte[keyLen];
        if (in.read(key) < key.length) {
            throw new IOException("Failed to read key");
        }
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, ALGORITHM);
        return new AesKeyParameter(iv, secretKeySpec);
    }

    private static SecretKey generateRandomKey(SecureRandom random) {
        try {
            KeyGenerator generator = KeyGenerator.getInstance(ALGORITHM);
            generator.init(KEY_LENGTH, random);
            return generator.generateKey();
        } catch (NoSuchAlgorithmException e) {
            // we should never come here.
            LOGGER.error("should not reach here", e);
        }
        // Returns null if the AES key generator is unavailable.
        return null;
    }

    protected static byte[] newIv() {
        return new byte[IV_SIZE];
    }

    protected static byte[] generateRandomIv(SecureRandom random) {
        byte[] iv = newIv();
        random.nextBytes(iv);
        return iv;
    }
}
