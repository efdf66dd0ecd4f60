package net.quaritor.mobicontrol.hardware;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.util.LuhnSum;
import net.quaritor.mobicontrol.util.StringUtils;

/**
 * The Collection of utilities for working with hardware information: id, values, etc..
 * 
 */
public final class HardwareIdValidator {
    private static final int IMEI_LENGTH = 15;

    public static final String UNAVAILABLE = "unavailable";
    public static final String UNKNOWN = "unknown";
    public static final String NULL = "null";
    
    /**
     * Compared after lower-casing, so upper-case hex spellings of these MAC addresses are rejected
     * too.
     */
    private static final Set<String> DEFAULT_SPOOF_MAC_ADDRESSES = new HashSet<String>(Arrays.asList("020000000000", "00904c112233"));

    private HardwareIdValidator() {
    }

    public static boolean isValidMacAddress(final String value) {
        return isValidValue(value) && !DEFAULT_SPOOF_MAC_ADDRESSES.contains(value.toLowerCase());
    }

    public static boolean isValidValue(final String value) {
        return value != null && !isEquivalentToNull(value);
    }

    /**
     * Treats as empty any value made only of zeros and whitespace, e.g. "000000" or " 0 0 ", and
     * also the words null, unavailable and unknown in any letter case.
     */
    private static boolean isEquivalentToNull(String test) {
        return StringUtils.isEmpty(test.replace("0", "").trim()) || NULL.equalsIgnoreCase(test) || UNAVAILABLE.equalsIgnoreCase(test)
                || UNKNOWN.equalsIgnoreCase(test);
    }

    static String fixChecksum(String hexString) {
        // An IMEI one digit short of full length gets its Luhn check digit; anything else is returned as is
        return IMEI_LENGTH - 1 == hexString.length() ? LuhnSum.calcLuhnNumber(hexString) : hexString;
    }

}
