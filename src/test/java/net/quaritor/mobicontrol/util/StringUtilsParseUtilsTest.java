/*
 * Pins the edge cases of the string and parse helpers: quote stripping, hex conversion, splitting
 * and joining, and parsers that report failure as an absent result instead of throwing. Each test
 * calls static helpers directly, with no shared state or setup, so the tests can run in any order.
 */
package net.quaritor.mobicontrol.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class StringUtilsParseUtilsTest {

    @Test
    public void removeQuotesStripsOnlyOneEnclosingPair() {
        assertEquals("a b", StringUtils.removeQuotes("\"a b\""));
        // Only the outermost pair is removed, so the inner quotes of ""x"" remain. A lone quote,
        // or a quote at one end only, is returned unchanged.
        assertEquals("\"x\"", StringUtils.removeQuotes("\"\"x\"\""));
        assertEquals("\"", StringUtils.removeQuotes("\""));
        assertEquals("a\"", StringUtils.removeQuotes("a\""));
        assertNull(StringUtils.removeQuotes(null));
        assertEquals("/sdcard/x", StringUtils.removeSingleQuotes("'/sdcard/x'"));
    }

    @Test
    public void hexRoundTripAndRejection() {
        final byte[] bytes = {0, 10, (byte) 0xFF, (byte) 0x80};
        // Output is upper case with two digits per byte, so 0 becomes 00 and the negative byte
        // 0x80 becomes 80 rather than a signed value. Parsing accepts lower case.
        assertEquals("000AFF80", StringUtils.byteArrayToHex(bytes));
        assertArrayEquals(bytes, StringUtils.hexToByteArray("000aff80").get());
        // An odd digit count (three here), a sign or a non-hex letter each give an absent result
        // rather than an exception.
        assertFalse(StringUtils.hexToByteArray("ABC").isPresent());
        assertFalse(StringUtils.hexToByteArray("-1").isPresent());
        assertFalse(StringUtils.hexToByteArray("zz").isPresent());
        assertNull(StringUtils.byteArrayToHex(null));
    }

    @Test
    public void splitAndJoin() {
        assertEquals(Arrays.asList("4", "4", "2"), StringUtils.split("4.4.2", "\\."));
        // Null and empty input both give an empty list, not a list holding one empty string.
        assertEquals(Collections.emptyList(), StringUtils.split(null, ","));
        assertEquals(Collections.emptyList(), StringUtils.split("", ","));
        // The separator follows every element, including the last. An empty list gives an empty
        // string.
        assertEquals("a,b,", StringUtils.joinAppendLast(Arrays.asList("a", "b"), ","));
        assertEquals("", StringUtils.joinAppendLast(Collections.<String>emptyList(), ","));
    }

    @Test
    public void parseFailuresAreAbsent() {
        // Leading zeros are read as decimal: "08" is 8, not an octal error.
        assertEquals(Integer.valueOf(8), ParseUtils.parseInteger("08").get());
        assertFalse(ParseUtils.parseInteger(null).isPresent());
        assertFalse(ParseUtils.parseInteger("").isPresent());
        assertFalse(ParseUtils.parseInteger("1r2").isPresent());
        // Twenty nines exceed Long.MAX_VALUE, so overflow is reported as absent.
        assertFalse(ParseUtils.parseLong("99999999999999999999").isPresent());
        assertFalse(ParseUtils.parseDouble("price").isPresent());
        // A date string is read as epoch milliseconds: "1234" becomes 1234 ms.
        assertEquals(1234L, ParseUtils.parseDate("1234").get().getTime());
        assertFalse(ParseUtils.parseJson(Integer.class, "{").isPresent());
        // JSON null parses without error but still yields absent, so a caller never receives a
        // null value.
        assertFalse(ParseUtils.parseJson(Integer.class, "null").isPresent());
        assertTrue(ParseUtils.parseJson(Integer.class, "7").isPresent());
    }
}
