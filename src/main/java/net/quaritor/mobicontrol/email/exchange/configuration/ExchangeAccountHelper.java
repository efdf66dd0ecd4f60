/*
 * Builds a short numeric id from an Exchange id plus the device id, and checks that an account's
 * server and email address look well formed. The id comes from a SHA-1 digest of the UTF-8 text,
 * cut down to a non-negative 31-bit number and returned in decimal.
 */
package net.quaritor.mobicontrol.email.exchange.configuration;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

import javax.inject.Inject;

import net.quaritor.mobicontrol.hardware.LegacyCellularId;

public class ExchangeAccountHelper {
    private static final int MASK_7BIT = 127;
    private static final int MASK_8BIT = 255;
    private static final int MASK_4BIT = 15;
    private static final int BITS_IN_1BYTE = 8;
    private static final int BITS_IN_2BYTES = 16;
    private static final int BITS_IN_3BYTES = 24;
    private static final Pattern ADDRESS_PATTERN = Pattern.compile("([\\w\\-\\.]+\\.[\\w]{2,})|(([\\d]{1,3}\\.){3}[\\d]{1,3})");
    private static final Pattern EMAIL_PATTERN = Pattern.compile("[\\w\\-\\.]+@[\\w\\-\\.]+\\.[\\w]{2,}");

    private final LegacyCellularId cellularId;

    @Inject
    public ExchangeAccountHelper(LegacyCellularId cellularId) {
        this.cellularId = cellularId;
    }

    public String getConsistentAndroidWorkId(String exchangeId) {
        String deviceId = cellularId.getDeviceId();
        return getSmallHash(exchangeId + deviceId);
    }

    /**
     * Both patterns must match the whole string: the server must be a dotted name ending in two or
     * more word characters, such as mail.example.com, or four dot-separated groups of one to three
     * digits.
     */
    public static boolean isValidAccount(ExchangeAccount account) {
        return ADDRESS_PATTERN.matcher(account.getServer()).matches() && EMAIL_PATTERN.matcher(account.getEmailAddress()).matches();
    }

    private static byte[] encode(Charset charset, final CharSequence str) {
        final ByteBuffer byteBuffer = charset.encode(CharBuffer.wrap(str));
        byte[] result = new byte[byteBuffer.limit()];
        byteBuffer.get(result);

        return result;
    }

    private static int getSmallHashFromSha1(byte[] sha1Bytes) {
        int result;
        // The low four bits of the last digest byte give an offset from 0 to 15, so the four bytes
        // read stay within the 20-byte digest; masking the first with 127 clears the sign bit. A
        // last byte of 0x2A gives offset 10 and uses bytes 10 to 13.
        int offset = sha1Bytes[19] & MASK_4BIT;
        result = ((sha1Bytes[offset] & MASK_7BIT) << BITS_IN_3BYTES)
                | ((sha1Bytes[offset + 1] & MASK_8BIT) << BITS_IN_2BYTES)
                | ((sha1Bytes[offset + 2] & MASK_8BIT) << BITS_IN_1BYTE)
                | (sha1Bytes[offset + 3] & MASK_8BIT);

        return result;
    }

    private static String getSmallHash(final CharSequence str) {
        MessageDigest sha1;
        try {
            sha1 = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        Charset charsetUtf8 = Charset.forName("UTF-8");
        if (charsetUtf8 == null || str == null) {
            return null;
        }

        sha1.update(encode(charsetUtf8, str));
        byte[] sha1Bytes = sha1.digest();
        return Integer.toString(getSmallHashFromSha1(sha1Bytes));
    }
}
