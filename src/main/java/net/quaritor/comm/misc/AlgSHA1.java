/*
 * Computes a SHA-1 digest of a byte array, fetching a new MessageDigest on every call so that no
 * state is shared between calls.
 */
package net.quaritor.comm.misc;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AlgSHA1 {

    public static final String ALGORITHM_NAME = "SHA1";

    public byte[] getHash(final byte[] message) throws NoSuchAlgorithmException {
        final MessageDigest md = MessageDigest.getInstance(ALGORITHM_NAME);
        md.reset();
        md.update(message);
        // SHA-1 always yields a 20-byte digest, whatever the length of the input.
        return md.digest();
    }
}
