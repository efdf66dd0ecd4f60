/*
 * Static helpers for Wi-Fi strings: passing a WEP key through as hex or quoting it as a
 * passphrase, and turning an SSID written as 0x-prefixed hex into text by parsing digit pairs into
 * bytes and decoding them as UTF-8.
 */
package net.quaritor.mobicontrol.wifi;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import net.quaritor.mobicontrol.util.StringUtils;

public final class WifiUtils {
    public static final int HEX_ENCODED_LENGTH_10 = 10;
    public static final int HEX_ENCODED_LENGTH_26 = 26;
    public static final int HEX_ENCODED_LENGTH_58 = 58;
    private static final int HEX_RADIX = 16;
    private static final String UNKNOWN_SSID = "<unknown ssid>";
    /**
     * Also matches the empty string, but isHexWepKey checks the length first.
     */
    private static final Pattern HEX_PATTERN = Pattern.compile("[1234567890abcdefABCDEF]*");

    private WifiUtils() {
    }

    public static String getWepKey(String key) {
        // Keys of 10, 26 or 58 hex digits pass through unchanged; anything else, null included,
        // goes to convertToQuotedString.
        return isHexWepKey(key) ? key : StringUtils.convertToQuotedString(key);
    }

    /**
     * WEP key is HEX representation if it is either 10 or 26 or 58 hex digits long.
     *
     * @param wepKey - key to test
     * @return <code>true</code>, if WEP key is hex
     */
    public static boolean isHexWepKey(String wepKey) {
        if (wepKey == null) {
            return false;
        }
        final int len = wepKey.length();

        if (len != HEX_ENCODED_LENGTH_10 && len != HEX_ENCODED_LENGTH_26 && len != HEX_ENCODED_LENGTH_58) {
            return false;
        }

        return isHex(wepKey);
    }

    public static String convertHexToStringIfNecessary(String ssid) {
        // Only a 0x or 0X prefix starts decoding; null and all other strings come back unchanged.
        if (ssid == null || !(ssid.startsWith("0x") || ssid.startsWith("0X"))) {
            return ssid;
        }
        return convertHexToString(ssid);
    }

    private static String convertHexToString(String ssid) {
        final String ssidHexValue = ssid.substring(2);
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream(32);
        // Reads two digits per step, so an odd trailing digit is dropped, e.g. 0x414 decodes only
        // 41; a pair that fails to parse writes a zero byte.
        for (int i = 0; i < ssidHexValue.length() - 1; i += 2) {
            try {
                int value = Integer.parseInt(ssidHexValue.substring(i, i + 2), HEX_RADIX);
                outputStream.write(value);
            } catch (NumberFormatException e) {
                // non-hex chars in string, write termination symbol.
                outputStream.write(0);
            }
        }

        final byte[] bytes = outputStream.toByteArray();
        // No bytes, as with a bare 0x, or only zero bytes give an empty string.
        if (outputStream.size() <= 0 || isArrayAllZeroes(bytes)) {
            return "";
        } else {
            /*
             * Handles the decoding to avoid MalformedInput and UnmappableCharacter exception. If any char that cause error will be replaced by replacement char.
             */
            final CharsetDecoder charsetDecoder = StandardCharsets.UTF_8.newDecoder()
                    .onMalformedInput(CodingErrorAction.REPLACE)
                    .onUnmappableCharacter(CodingErrorAction.REPLACE);

            // Output is limited to 32 chars, and an overflow result is not an error, so longer
            // text comes back cut at 32 chars.
            CharBuffer buf = CharBuffer.allocate(32);
            final CoderResult coderResult = charsetDecoder.decode(ByteBuffer.wrap(bytes), buf, true);
            buf.flip();

            // With REPLACE actions, bad bytes become replacement chars instead of errors.
            if (coderResult.isError()) {
                return UNKNOWN_SSID;
            }
            return buf.toString();
        }
    }

    private static boolean isArrayAllZeroes(byte[] array) {
        for (byte b : array) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    private static boolean isHex(String key) {
        return HEX_PATTERN.matcher(key).matches();
    }
}
