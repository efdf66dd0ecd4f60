/*
 * Static helpers that read unsigned 16- and 32-bit integers from byte arrays in either byte order,
 * write bytes as uppercase hex with optional grouping delimiters, and copy arrays. The reads need
 * offset through offset+1, or offset+3, inside the array.
 */
package net.quaritor.mobicontrol.util;

/**
 * Collection of utility methods for array manipulations.
 */
public final class ArrayUtils {

    private static final long INT_MASK = 0xFFFFFFFFL;
    private static final int WORD_MASK = 0xFFFF;
    private static final int BYTE_MASK = 0xFF;

    public static final int BITS_IN_2BYTES = 16;
    public static final int BITS_IN_3BYTES = 24;

    private static final int BITS_IN_BYTE  = 8;

    private ArrayUtils() {
    }

    public static int getU16(final byte[] arr, final int offset, final boolean bigEndian) {
        final int b0 = arr[offset] & BYTE_MASK;
        final int b1 = arr[offset + 1] & BYTE_MASK;

        // Bytes 0x01 and 0x02 read as 0x0102 = 258 big-endian and as 0x0201 = 513 little-endian.
        // Masking each byte first keeps sign bits out.
        return (bigEndian ? b1 | (b0 << BITS_IN_BYTE) : (b1 << BITS_IN_BYTE) | b0) & WORD_MASK;
    }

    public static long getU32(final byte[] arr, final int offset, final boolean bigEndian) {
        final int b0 = arr[offset] & BYTE_MASK;
        final int b1 = arr[offset + 1] & BYTE_MASK;
        final int b2 = arr[offset + 2] & BYTE_MASK;
        final int b3 = arr[offset + 3] & BYTE_MASK;

        // The int is negative when the top byte is 0x80 or more, and widening to long sign-extends
        // it. INT_MASK brings the result back into 0 to 4294967295.
        return (bigEndian ? b3 | (b2 << BITS_IN_BYTE) | (b1 << BITS_IN_2BYTES) | (b0 << BITS_IN_3BYTES)
                : (b3 << BITS_IN_3BYTES) | (b1 << BITS_IN_BYTE) | b0 | (b2 << BITS_IN_2BYTES)) & INT_MASK;
    }

    public static String formatByteArray(final byte[] macAddressBytes, final char delim, final int itemsPerDelim) {
        StringBuilder sb = new StringBuilder(2 * macAddressBytes.length);
        boolean isFirstByte = true;

        int nToDelim = itemsPerDelim;

        for (final byte b : macAddressBytes) {
            final String s = String.format("%02X", b & 0xFF);

            if (isFirstByte) {
                sb.append(s);
                isFirstByte = false;
            } else {
                // A delimiter goes before every itemsPerDelim-th byte after the first, so with 2
                // and ':' the bytes AA BB CC DD give AABB:CCDD. With zero or less the counter only
                // falls below zero, and no delimiter is written.
                if (--nToDelim == 0) {
                    sb.append(delim);
                    nToDelim = itemsPerDelim;
                }

                sb.append(s);
            }
        }

        return sb.toString();
    }

    /**
     * Converts a byte array to String of hexadecimal values.
     * 
     * @param object
     *            array of bytes
     * @return String representing the hexadecimal values of the bytes. The hexadecimal is in caps.
     */
    public static String bytes2String(byte[] object) {
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : object) {
            String formattedString = String.format("%02X", b).toUpperCase();
            stringBuilder.append(formattedString);
        }
        return stringBuilder.toString();
    }

    /**
     * Creates copy of the given byte array.
     *
     * @param src source array
     * @return copy of the source array
     */
    public static byte[] copyByteArray(byte[] src) {
        byte[] result = new byte[src.length];
        System.arraycopy(src, 0, result, 0, result.length);
        return result;
    }
}
