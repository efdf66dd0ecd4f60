package net.quaritor.mobicontrol.snapshot;

import com.google.inject.Inject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;

import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.comm.misc.AlgSHA1;
import net.quaritor.comm.misc.SotiDataBuffer;
import net.quaritor.comm.misc.SymmetricAlgorithm;
import net.quaritor.comm.util.ByteUtils;
import net.quaritor.mobicontrol.encryption.EncryptionException;

/**
 * Class for encoding authentication data.
 */
public class AuthenticationEncoder {

    // Length of encryption key
    private static final int KEY_LENGTH = 32;

    // Length of salt
    private static final int SALT_LENGTH = 8;

    // Size of the initial key data
    private static final int BASE_PASSWORD_DATA = 16;

    public static final int SALT_LIMIT_VALUE = 256;

    // Encryption key salt
    private final byte[] salt;

    // Encryption algorithm
    private final SymmetricAlgorithm algorithm;

    // Connection settings
    private final ConnectionSettings connectionSettings;

    /**
     * Constructor.
     *
     * @param cs Instance of the connection settings.
     * @param alg Encryption algorithm.
     */
    @Inject
    AuthenticationEncoder(final ConnectionSettings cs, final SymmetricAlgorithm alg) {
        connectionSettings = cs;
        algorithm = alg;
        salt = generateSalt();
    }

    /**
     * Encrypts the input data using the specified algorithm.
     *
     * @param dataItems Data to be encrypted.
     * @return The encrypted data.
     */
    public byte[] encrypt(final String[] dataItems) throws IOException, EncryptionException, NoSuchAlgorithmException {
        final SotiDataBuffer buff = new SotiDataBuffer();

        // Put the items into the SotiDataBuffer
        for (final String dataItem : dataItems) {
            buff.writeString(dataItem);
        }

        algorithm.setBaseData(initBasePassData());

        return algorithm.encrypt(buff);
    }

    /**
     * Returns the salt for the current instance.
     * 
     * @return the salt value.
     */
    public byte[] getSalt() {
        return ByteUtils.copy(salt);
    }

    /**
     * Transform the passed in password to valid size according to AES specifications
     *
     * @param original - the password data to be transformed
     * @return transformed the password data
     * @throws NoSuchAlgorithmException
     */
    private static byte[] transformPasswordForAes(final byte[] original) throws NoSuchAlgorithmException {
        // Create SHA-1 digest for the password
        final byte[] hash = new AlgSHA1().getHash(original);

        final byte[] aesPassword = new byte[KEY_LENGTH];

        // Put copies of the digest in the buffer
        System.arraycopy(hash, 0, aesPassword, 0, hash.length);

        if (hash.length < KEY_LENGTH) {
            System.arraycopy(hash, 0, aesPassword, hash.length, KEY_LENGTH - hash.length);
        }

        return aesPassword;
    }

    /**
     * Generates key salt.
     *
     * @return The salt.
     */
    private static byte[] generateSalt() {
        final byte[] result = new byte[SALT_LENGTH];
        final SecureRandom random = new SecureRandom();

        for (int i = 0; i < SALT_LENGTH; ++i) {
            result[i] = (byte) random.nextInt(SALT_LIMIT_VALUE);
        }

        return result;
    }

    /**
     * Uses site name and salt for initialization of the base password.
     *
     * @return The base password transformed to the AES key length.
     * @throws NoSuchAlgorithmException
     * @throws UnsupportedEncodingException
     */
    private byte[] initBasePassData() throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // Convert the site name to bytes
        final byte[] siteName = connectionSettings.getSiteName().or("").toUpperCase(Locale.ENGLISH).getBytes("UTF-16LE");

        // Create buffer for the encryption key
        final byte[] key = new byte[BASE_PASSWORD_DATA];

        // Put site name and the salt into the key buffer
        System.arraycopy(siteName, 0, key, 0, siteName.length > 8 ? 8 : siteName.length);
        System.arraycopy(salt, 0, key, 8, SALT_LENGTH);

        // Transform key according to AES specifications
        return transformPasswordForAes(key);

    }
}
