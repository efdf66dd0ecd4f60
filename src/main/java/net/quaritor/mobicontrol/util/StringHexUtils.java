package net.quaritor.mobicontrol.util;

import com.google.common.base.Charsets;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * Encode and Decode data from hex string.
 */

public final class StringHexUtils {
    private static final int NUMBER_OF_CHARACTERS_PER_HEX_BYTE = 2; // 2 character represent 1 byte
    private static final int HEX_FF =  0xff;
    private static final int HEX_10 = 16;
    private static final int BYTES_IN_INT32 = 4;
    private static final int HEX = 16;
    private static final int HEX_STRING_PREFIX_LENGTH = 2;

    private StringHexUtils(){}

    /**
     * Emits two uppercase chars per byte, e.g. {0x0A, (byte) 0xFF} -> "0AFF". Masking with 0xff
     * turns negative bytes into 0..255 first.
     */
    public static String encodeHex(final byte[] input) {
        final StringBuilder encodedStr = new StringBuilder();

        for (int i = 0; i < input.length; ++i) {
            int high = (input[i] & HEX_FF) / HEX_10;
            int low = (input[i] & HEX_FF) % HEX_10;
            encodedStr.append(makeHex(high));
            encodedStr.append(makeHex(low));
        }

        return encodedStr.toString();
    }

    /**
     * Expects an even length. An odd one throws from substring, and non-hex pairs throw
     * NumberFormatException. Either case is accepted: "0aFF" -> {10, -1}.
     */
    public static byte[] decodeHex(final String input) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for (int i = 0; i < input.length(); i += NUMBER_OF_CHARACTERS_PER_HEX_BYTE) {
            String byteString = input.substring(i, i + NUMBER_OF_CHARACTERS_PER_HEX_BYTE);
            int integer = Integer.parseInt(byteString, HEX);
            baos.write(integer);
        }
        return baos.toByteArray();
    }

    /**
     * Decodes hex to bytes, then reads them as UTF-8: "4869" -> "Hi".
     */
    public static String encodeHexString(final String input) {
        byte[] bytes = decodeHex(input);
        return new String(bytes, Charsets.UTF_8);
    }

    /**
     * Returns the uppercase hex character of a single nibble value.
     *
     * @param value the value
     * @return the hex character
     */
    private static char makeHex(final int value) {
        // value is 0..15 here, so toHexString gives exactly one char.
        return Integer.toHexString(value).toUpperCase(Locale.ENGLISH).charAt(0);
    }

    /**
     * The hex formotted string should be at least 3 char long and start with "0x".
     * @param hexString hex string
     */
    public static void checkHexStringFormat(final String hexString) {
        if(hexString.length() <= HEX_STRING_PREFIX_LENGTH) {
            throw new NumberFormatException("hex string should be at least 3 char long. ie: '0xA' ");
        }

        // Only a lowercase 'x' is accepted, so "0X1A" is rejected.
        if(hexString.charAt(0) != '0' || hexString.charAt(1) != 'x') {
            throw new NumberFormatException("hex string should start with '0x' ");
        }
    }

    /**
     * Convert the hexadecimal formatted data which starts with "0x" into a 4-byte ByteBuffer.
     * @param hexString hex string to be converted
     * @return ByteBuffer byte buffer
     */
    public static byte[] convertTo4ByteBuffer(final String hexString) {
        checkHexStringFormat(hexString);
        // The buffer is big-endian by default: "0x1A" -> {0, 0, 0, 0x1A}. parseInt is signed, so
        // values above 0x7FFFFFFF throw NumberFormatException.
        return ByteBuffer.allocate(BYTES_IN_INT32).putInt(Integer.parseInt(hexString.substring(HEX_STRING_PREFIX_LENGTH), HEX)).array();
    }
}
