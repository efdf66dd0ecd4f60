package net.quaritor.mobicontrol.util;

import com.google.common.base.Optional;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Null-tolerant string helpers shared by the agent.
 */
public final class StringUtils {

    private static final char DOUBLE_QUOTE = '"';
    private static final char SINGLE_QUOTE = '\'';
    private static final int HEX_RADIX = 16;
    private static final int BITS_PER_HEX_DIGIT = 4;

    /**
     * Characters that look like the script's own quotes, dashes or spaces but are not: typographic
     * quotes and primes, Unicode dashes, non-breaking and zero-width spaces, and the byte order mark.
     */
    private static final String AMBIGUOUS_CHARACTERS =
            "\u2018\u2019\u201A\u201B\u201C\u201D\u201E\u201F\u2032\u2033"
            + "\u2010\u2011\u2012\u2013\u2014\u2015\u2212"
            + "\u00A0\u2007\u200B\u200C\u200D\u202F\u2060\uFEFF";

    private StringUtils() {
    }

    public static boolean isEmpty(final CharSequence value) {
        return value == null || value.length() == 0;
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlank(final String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNotBlank(final String value) {
        return !isBlank(value);
    }

    /**
     * Strips one pair of double quotes enclosing the whole value: {@code "a b"} gives {@code a b}.
     * Anything else, including null and a lone quote, is returned unchanged.
     */
    public static String removeQuotes(final String value) {
        return removeEnclosing(value, DOUBLE_QUOTE);
    }

    /**
     * Same as {@link #removeQuotes(String)} for single quotes.
     */
    public static String removeSingleQuotes(final String value) {
        return removeEnclosing(value, SINGLE_QUOTE);
    }

    private static String removeEnclosing(final String value, final char quote) {
        if (value != null && value.length() >= 2
                && value.charAt(0) == quote && value.charAt(value.length() - 1) == quote) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    /**
     * Null becomes the empty string.
     */
    public static String fixNull(final String value) {
        return value == null ? "" : value;
    }

    /**
     * Encloses the value in double quotes, as the platform expects for SSIDs and text keys. A value
     * already enclosed is returned as is; null and empty give the empty string.
     */
    public static String convertToQuotedString(final String value) {
        if (isEmpty(value)) {
            return "";
        }
        final int last = value.length() - 1;
        if (last > 0 && value.charAt(0) == DOUBLE_QUOTE && value.charAt(last) == DOUBLE_QUOTE) {
            return value;
        }
        return DOUBLE_QUOTE + value + DOUBLE_QUOTE;
    }

    /**
     * Uppercase hex, two digits per byte; null for a null array.
     */
    public static String byteArrayToHex(final byte[] bytes) {
        return bytes == null ? null : StringHexUtils.encodeHex(bytes);
    }

    /**
     * Decodes hex text of either case. Absent for null, an odd length or any non-hex character.
     */
    public static Optional<byte[]> hexToByteArray(final String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return Optional.absent();
        }
        final byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            final int high = Character.digit(hex.charAt(2 * i), HEX_RADIX);
            final int low = Character.digit(hex.charAt(2 * i + 1), HEX_RADIX);
            if (high < 0 || low < 0) {
                return Optional.absent();
            }
            result[i] = (byte) ((high << BITS_PER_HEX_DIGIT) | low);
        }
        return Optional.of(result);
    }

    /**
     * Splits around the regular expression, dropping trailing empty parts. Null or empty text gives
     * an empty list.
     */
    public static List<String> split(final String value, final String regex) {
        if (isEmpty(value)) {
            return Collections.emptyList();
        }
        return Arrays.asList(value.split(regex));
    }

    /**
     * Writes every item followed by the delimiter, the last one included: {a, b} gives "a,b,".
     * An empty collection gives "".
     */
    public static String joinAppendLast(final Collection<String> items, final String delimiter) {
        final StringBuilder builder = new StringBuilder();
        for (final String item : items) {
            builder.append(item).append(delimiter);
        }
        return builder.toString();
    }

    /**
     * True when every character is a digit, so also for the empty string.
     */
    public static boolean isDigitsOnly(final String value) {
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the text holds a character that only looks like a quote, dash or space.
     */
    public static boolean hasAmbiguousCharacter(final String value) {
        if (value == null) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            if (AMBIGUOUS_CHARACTERS.indexOf(value.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * SHA-1 of the UTF-8 bytes, as uppercase hex.
     */
    public static String getSha1(final String value) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        final MessageDigest digest = MessageDigest.getInstance("SHA-1");
        return byteArrayToHex(digest.digest(value.getBytes("UTF-8")));
    }

    /**
     * SHA-512 of the UTF-8 bytes, as uppercase hex.
     */
    public static String getSha512(final String value) throws NoSuchAlgorithmException {
        final MessageDigest digest = MessageDigest.getInstance("SHA-512");
        return byteArrayToHex(digest.digest(value.getBytes(StandardCharsets.UTF_8)));
    }
}
