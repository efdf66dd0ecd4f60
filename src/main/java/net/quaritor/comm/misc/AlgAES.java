/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, keyed by the bytes
 * passed to setBaseData. Each call to encrypt or decrypt builds and initialises a new Cipher, so
 * the only state shared between calls is the stored key bytes. setBaseData must therefore be
 * called before any encryption or decryption. Every failure inside the cipher work, including a
 * missing or wrongly sized key, is wrapped in an EncryptionException whose message names the
 * operation that failed.
 */
package net.quaritor.comm.misc;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.quaritor.comm.util.ByteUtils;
import net.quaritor.mobicontrol.encryption.EncryptionException;

/**
 * <p> AES algorithm implementation using base data as the key for
 * encrypting and decrypting of bytes arrays.
 */
public class AlgAES implements SymmetricAlgorithm {

    private static final String AES_ALGORYTHM = "AES";

    /**
     * PKCS5 padding always adds 1 to 16 bytes, so the output is the input rounded up to the next
     * multiple of 16: 20 bytes give 32, and exactly 16 bytes also give 32.
     */
    private static final String CIPHER_TRANSFORMATION = AES_ALGORYTHM + "/CBC/PKCS5Padding";

    /**
     * The no-argument constructor requests this provider by name. If no provider with that name is
     * registered, getInstance throws NoSuchProviderException, which encrypt or decrypt wraps.
     */
    private static final String DEFAULT_PROVIDER = "BC";

    private byte[] baseData;

    private final String provider;

    public AlgAES() {
        this(DEFAULT_PROVIDER);
    }

    /**
     * Passing null makes encryptDecrypt use the platform's default provider lookup instead of a
     * named provider.
     */
    public AlgAES(final String provider) {
        this.provider = provider;
    }

    @Override
    public byte[] encrypt(final byte[] data) throws EncryptionException {
        try {
            return encryptDecrypt(Cipher.ENCRYPT_MODE, data);
        } catch (final Exception e) {
            throw new EncryptionException("Encryption failed!", e);
        }
    }

    @Override
    public byte[] decrypt(final byte[] data) throws EncryptionException {
        try {
            return encryptDecrypt(Cipher.DECRYPT_MODE, data);
        } catch (final Exception e) {
            throw new EncryptionException("Decryption failed!", e);
        }
    }

    /**
     * Runs the cipher in the given mode with the base data as key and an all-zero IV.
     */
    private byte[] encryptDecrypt(final int mode, final byte[] data) throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException,
            InvalidKeyException, InvalidAlgorithmParameterException, BadPaddingException, IllegalBlockSizeException {
    
        // The field is read once, so the key spec is built from a single snapshot of the key
        // bytes.
        final byte[] baseData = this.baseData;
        final byte[] ivBytes = new byte[16];
        final IvParameterSpec iv = new IvParameterSpec(ivBytes);
        // AES accepts only 16, 24 or 32 byte keys. Any other length makes cipher.init throw
        // InvalidKeyException.
        final SecretKeySpec secretKeySpec = new SecretKeySpec(baseData, AES_ALGORYTHM);

        final Cipher cipher;
        if (provider==null) {
            /** Default provider */
            cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        } else {
            /** Explicitly requested provider */
            cipher = Cipher.getInstance(CIPHER_TRANSFORMATION, provider);
        }
        cipher.init(mode, secretKeySpec, iv);
        return cipher.doFinal(data);
    }

    @Override
    public byte[] encrypt(final SotiDataBuffer message) throws EncryptionException {
        // Encrypts the message buffer's bytes by delegating to encrypt(byte[]).
        return encrypt(ByteUtils.copy(message.getBuffer()));
    }

    @Override
    public void setBaseData(final byte[] baseData) {
        // Stores the result of ByteUtils.copy, so key changes take effect on the next encrypt or
        // decrypt call.
        this.baseData = ByteUtils.copy(baseData);
    }

}
