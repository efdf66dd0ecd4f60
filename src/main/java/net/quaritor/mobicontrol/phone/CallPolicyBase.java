/*
 * Holds one direction's list of number patterns plus a PolicyType mode, and decides whether a
 * phone number matches. Matching first handles the special <unknown> and <restricted> markers,
 * then strips the number to its digits and tries each pattern as a regular expression.
 */
package net.quaritor.mobicontrol.phone;

import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class CallPolicyBase {

    static final String UNKNOWN = "<unknown>";
    static final String RESTRICTED = "<restricted>";

    private final List<String> numberPatterns;
    private final PolicyType mode;

    CallPolicyBase(final List<String> numbers, final PolicyType mode) {
        this.numberPatterns = numbers;
        this.mode = mode;
    }

    public boolean isNumbersEmpty() {
        return numberPatterns.isEmpty();
    }

    /**
     * Example: "<unknown>" matches when any pattern is one of the two markers; otherwise "+1 (555)
     * 123" becomes "1555123" and is tried against every pattern.
     */
    public boolean matches(final String number) {
        return (isUnknownOrRestrictedNumber(number) && policyPatternContainsUnknownOrRestricted()) || containsNumber(number);
    }

    private boolean policyPatternContainsUnknownOrRestricted() {
        for (final String numberPattern : numberPatterns) {
            if (isUnknownOrRestrictedNumber(numberPattern)) {
                return true;
            }
        }
        return false;
    }

    private boolean containsNumber(final String number) {
        final String convertedNumber = getConvertedNumber(number);
        for (final String numberPattern : numberPatterns) {
            // find() searches anywhere in the digits, so a pattern must carry its own ^ and $
            // anchors to require a whole-number match, as the patterns built by CallPolicyStorage
            // do.
            if (Pattern.compile(numberPattern).matcher(convertedNumber).find()) {
                return true;
            }
        }
        return false;

    }

    private static String getConvertedNumber(final String number) {
        return number.replaceAll("[^0-9]", "");
    }

    static boolean isUnknownOrRestrictedNumber(final String phoneNumber) {
        return UNKNOWN.equals(phoneNumber)
                || RESTRICTED.equals(phoneNumber);
    }

    public boolean isBlackList() {
        return mode == PolicyType.DENY;
    }

    public boolean isWhiteList() {
        return mode == PolicyType.ALLOW;
    }

    public PolicyType getMode() {
        return mode;
    }

    public static CallPolicyBase empty() {
        // An empty list with INHERITED mode, so neither isBlackList nor isWhiteList is true, and
        // matches depends only on an empty pattern list.
        return new CallPolicyBase(Collections.<String>emptyList(), PolicyType.INHERITED);
    }
}
