package net.quaritor.mobicontrol.util;

/**
 *  LuhnSum, a checksum algorithm for an arbitrarily long string of numbers.
 */
public final class LuhnSum {

    private LuhnSum(){}

    // largest value a single decimal digit can have
    private static final int BIGGEST_SINGLE_DIGIT = 9;

    /**
     *  Calculates a LUHN number.
     *  @param number String
     *  @return LUHN number
     */
    public static String calcLuhnNumber(String number){
        // Index 0 of the reversed string is the rightmost payload digit. It is doubled because the
        // check digit appended at the end will sit to its right. Example: "7992739871" gives
        // "79927398713".
        int s1 = 0;
        int s2;
        String reverse = new StringBuilder(number).reverse().toString();
        for ( int i = 0, len = reverse.length(); i < len; i++ ) {
            char c = reverse.charAt(i);
            int digit = Character.digit(c, 10);
            s2 = i % 2 == 0 ? digit * 2 : digit;
            if( s2 > BIGGEST_SINGLE_DIGIT ) {
                // A doubled digit is between 10 and 18, and %10 + 1 gives its digit sum, e.g. 14
                // -> 5.
                s2 = s2 % 10 + 1;
            }
            s1 += s2;
        }
        int result = s1 % 10;
        // A sum already divisible by 10 keeps 0, so the check digit is always a single digit.
        if (result > 0) {
            result = 10 - result;
        }
        return number + Integer.toString(result);
    }

    /**
     *  Validates if the string represents a Luhn number
     *  @param cardNumber IN
     *  @return true if Luhn number, or false otherwise
     */
    public static boolean isLuhnNumber(String cardNumber) {

        int sum = 0;
        // The rightmost character is the check digit and is not doubled, so doubling starts with
        // the second digit from the right.
        boolean alternate = false;
        for (int i = cardNumber.length() - 1; i >= 0; i--) {
            int n = Character.digit(cardNumber.charAt(i), 10);
            if (alternate) {
                n *= 2;
                if (n > BIGGEST_SINGLE_DIGIT) {
                    n = (n % 10) + 1;
                }
            }
            sum += n;
            alternate = !alternate;
        }
        return (sum % 10 == 0);
    }
}
