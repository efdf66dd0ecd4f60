package net.quaritor.mobicontrol.security;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

import net.quaritor.mobicontrol.util.Assert;

public final class StringEncryption {
    private static final byte[] KEY_MAP = { };
    private static final int KEY_LENGTH = 8;
    private static final String UTF_8 = "UTF-8";
    private static final int HEX_RADIX = 16;
    private static final int STANDARD_HEADER_LENGTH = 2;
    private static final int ENHANCED_HEADER_LENGTH = 8;
    private static final int BYTE_VALUES = 256;
    private static final int BYTE = Byte.SIZE;
    private static final int BYTE_CLIP = (1 << BYTE)-1;
    private static final int BLOCK_SIZE = 8;
    private static final int LEN_INDEX1 = 4;
    private static final int LEN_INDEX2 = 5;
    private static final int CHECKSUM_INDEX1 = 6;
    private static final int CHECKSUM_INDEX2 = 7;

    private StringEncryption() {

    }

    /**
     * Decrypts the supplied cipher text.
     *
     * @param cipherText
     *            The encrypted hex encoded string to decrypt
     * @param enhancedEncryption
     *            <code>true</code> for enhanced encryption algorithm; <code>false</code> for compatible old algorithm
     * @return The decrypted string.
     */
    public static String decrypt(final String cipherText, final boolean enhancedEncryption) {
        final int length = cipherText.length();
        Assert.isTrue(length % 2 == 0 && length > 0, "cipherText parameter does not contain valid cipher text.");

        final byte[] memData = new byte[length / 2];

        byte temp = 0;
        for (int i = 0; i < memData.length; i++) {
            final byte dTemp = (byte) (Integer.valueOf(cipherText.substring(i * 2, (i * 2) + 2), HEX_RADIX) ^ KEY_MAP[i % KEY_LENGTH] ^ i);
            if (i == 0) {
                temp = dTemp;
            } else {
                memData[i] = (byte) (dTemp ^ temp);
            }
        }

        final int payloadLength;
        final int payloadOffset = enhancedEncryption ? ENHANCED_HEADER_LENGTH : STANDARD_HEADER_LENGTH;
        final int checksum;

        if (enhancedEncryption) {
            payloadLength = ((memData[LEN_INDEX1] & BYTE_CLIP) << BYTE) + (memData[LEN_INDEX2] & BYTE_CLIP);
            checksum = ((memData[CHECKSUM_INDEX1] & BYTE_CLIP) << BYTE) + (memData[CHECKSUM_INDEX2] & BYTE_CLIP);
        } else {
            payloadLength = memData[1];
            checksum = 0;
        }

        if (payloadLength > (memData.length - payloadOffset)) {
            throw new IllegalStateException("String does not contain valid cipher text.");
        }

        final String result;
        try {
            result = new String(memData, payloadOffset, payloadLength, UTF_8);
        } catch (final UnsupportedEncodingException e) {
            throw new IllegalStateException("UTF-8 encoding is not supported", e);
        }

        // the stored checksum is unsigned 16 bit
        if (enhancedEncryption && (checksum != (calculateChecksum(result) & 0xFFFF))) {
            throw new IllegalStateException("String does not contain valid cipher text.");
        }

        return result;
    }

    /**
     * Attempt to decrypt cipher text and return the result, however if there is an error then the original cipher text supplied is instead returned,
     * no exceptions are thrown.
     *
     * @param possibleCipherText
     *            The text to be decrypted
     * @param enhancedEncryption
     *            <code>true</code> for enhanced encryption algorithm; <code>false</code> for compatible old algorithm
     * @return If successful the decrypted string is returned, else the original supplied text is returned.
     */
    public static String tryDecryptOrPlain(final String possibleCipherText, final boolean enhancedEncryption) {
        final String result = silentDecrypt(possibleCipherText, enhancedEncryption);

        // if we obtained an empty string then we couldn't decrypt
        // simply assume it is clear text.
        if (result.length() == 0) {
            return possibleCipherText;
        }

        return result;

    }

    /**
     * Encrypt the supplied text.
     *
     * @param clearText
     *            The text to be encrypted
     * @param enhancedEncryption
     *            <code>true</code> for enhanced encryption algorithm; <code>false</code> for compatible old algorithm
     * @return The encrypted string
     */
    public static String encrypt(final String clearText, final boolean enhancedEncryption) {
        if (!enhancedEncryption && (clearText.length() > Byte.MAX_VALUE)) {
            throw new IllegalArgumentException("String is too long for this encryption method.");
        }

        final byte[] clearTextData;
        try {
            clearTextData = clearText.getBytes(UTF_8);
        } catch (final UnsupportedEncodingException e) {
            throw new IllegalStateException("UTF-8 encoding is not supported", e);
        }

        final int payloadOffset = enhancedEncryption ? ENHANCED_HEADER_LENGTH : STANDARD_HEADER_LENGTH;
        final int payloadLength = clearTextData.length;

        int dataLengthWithOverhead = payloadOffset + payloadLength;
        final int remainder = dataLengthWithOverhead % BLOCK_SIZE;
        if (remainder != 0) {
            dataLengthWithOverhead += (BLOCK_SIZE - remainder);
        }

        // Pick a random key.
        byte seed = (byte) (new SecureRandom().nextInt(BYTE_VALUES) & BYTE_CLIP);
        final byte[] encryptionBuffer = new byte[dataLengthWithOverhead];
        encryptionBuffer[0] = seed;
        if (enhancedEncryption) {
            encryptionBuffer[2] = 0;
            encryptionBuffer[LEN_INDEX1] = (byte) (payloadLength >> BYTE);
            encryptionBuffer[LEN_INDEX2] = (byte) payloadLength;

            final short checksum = calculateChecksum(clearText);
            encryptionBuffer[CHECKSUM_INDEX1] = (byte) (checksum >> BYTE);
            encryptionBuffer[CHECKSUM_INDEX2] = (byte) checksum;
        } else {
            encryptionBuffer[1] = (byte) payloadLength;
        }

        System.arraycopy(clearTextData, 0, encryptionBuffer, payloadOffset, payloadLength);

        StringBuilder hexText = new StringBuilder(encryptionBuffer.length * 2);
        for (int i = 0; i < encryptionBuffer.length; i++) {
            byte encoded = (byte) (encryptionBuffer[i] ^ KEY_MAP[i % KEY_LENGTH] ^ i);

            if (i > 0) {
                encoded ^= seed;
            }

            hexText.append(String.format("", encoded));
        }

        return hexText.toString();
    }

    /**
     * Same as {@link #decrypt(String, boolean)} except that no exception is thrown, if the string cannot be decrypted an empty string is returned.
     *
     * @param cipherText
     *            The encrypted hex encoded string to decrypt
     * @param enhancedEncryption
     *            <code>true</code> for enhanced encryption algorithm; <code>false</code> for compatible old algorithm
     * @return The decrypted string if possible, else an empty string.
     */
    private static String silentDecrypt(final String cipherText, final boolean enhancedEncryption) {
        try {
            return decrypt(cipherText, enhancedEncryption);
        } catch (final Exception e) {
            // some issue trying to decrypt return an empty string.
            return "";
        }
    }

    private static short calculateChecksum(final String text) {
        short checksum = 0;
        for (final char character : text.toCharArray()) {
            checksum += character;
        }
        return checksum;
    }
}
