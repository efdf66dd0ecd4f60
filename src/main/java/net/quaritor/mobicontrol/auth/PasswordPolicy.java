/*
 * Holds one password policy's limits and checks a proposed password against them. Quality, minimum
 * length and the per-character minimums drive isStricterThan; testPassword itself reads only the
 * quality and minimum length. The wipe limit, lock timeout, reuse count and maximum age are not
 * read by either check. testPassword dispatches on the quality's settings value to a check built
 * from the regex patterns and minimum length, and returns a PasswordPolicyResult naming the failed
 * rule. settingsToSystemMaximumTimeToLock converts a stored timeout in minutes into milliseconds.
 */
package net.quaritor.mobicontrol.auth;

import java.util.regex.Pattern;

import net.quaritor.mobicontrol.strings.StringRetriever;
import net.quaritor.mobicontrol.strings.SystemString;
import net.quaritor.mobicontrol.util.StringUtils;

public class PasswordPolicy {
    public static final int LOCK_NONE = -1;
    /**
     * 0 ms means no lock timeout; settingsToSystemMaximumTimeToLock returns it for any
     * non-positive minute value.
     */
    public static final long LOCK_NONE_TIMEOUT = 0;
    public static final long MILLISECONDS_IN_A_MINUTE = 60000;

    /**
     * Used with lookingAt, it passes when the text has at least one non-word character and at
     * least one letter or digit, so "abc!" passes and "abcd" fails.
     */
    protected static final Pattern COMPLEX = Pattern.compile( "(?=.*\\W+)(?=.*[a-zA-Z\\d]).*$" );
    /**
     * Lookaheads only, so lookingAt succeeds when a digit and a letter appear anywhere: "pass1"
     * passes and "password" fails.
     */
    protected static final Pattern ALPHANUM = Pattern.compile("(?=.*\\d)(?=.*[a-zA-Z])");
    /**
     * Used with matches, so it covers whole strings of digits only; the empty string does not
     * match.
     */
    protected static final Pattern NUMERIC = Pattern.compile("\\d+");

    /**
     * Length applied for unspecified qualities in place of passwordMinimumLength.
     */
    private static final int DEFAULT_MIN_PASSWORD = 4;

    /**
     * Stays -1 (LOCK_NONE) or higher because the setter rejects lower values; it is 0 until set.
     */
    private int maximumFailedPasswordsForWipe;
    /**
     * Milliseconds, as produced by settingsToSystemMaximumTimeToLock.
     */
    private long maximumTimeToLock;
    private int passwordMinimumLength;
    private PasswordQuality passwordQuality;

    private int minimumLetters;
    private int minimumNumbers;
    private int minimumUpperCase;
    private int minimumLowerCase;

    private int uniquePasswordsBeforeReuse;
    private long maximumPasswordAge;

    public PasswordPolicy(final PasswordQuality passwordQuality) {
        this.passwordQuality = passwordQuality;
    }

    public int getMaximumFailedPasswordsForWipe() {
        return maximumFailedPasswordsForWipe;
    }

    public void setMaximumFailedPasswordsForWipe(final int maximumFailedPasswordsForWipe) {
        // LOCK_NONE (-1) is accepted along with 0 and above; -2 or lower throws.
        if (maximumFailedPasswordsForWipe < LOCK_NONE) {
            throw new IllegalArgumentException("maximumFailedPasswordsForWipe should be positive value.");
        }
        this.maximumFailedPasswordsForWipe = maximumFailedPasswordsForWipe;
    }

    public long getMaximumTimeToLock() {
        return maximumTimeToLock;
    }

    public void setMaximumTimeToLock(final long maximumTimeToLock) {
        this.maximumTimeToLock = maximumTimeToLock;
    }

    public int getPasswordMinimumLength() {
        return passwordMinimumLength;
    }

    public void setPasswordMinimumLength(final int passwordMinimumLength) {
        this.passwordMinimumLength = passwordMinimumLength;
    }

    public PasswordQuality getPasswordQuality() {
        return passwordQuality;
    }

    public void setPasswordQuality(final PasswordQuality passwordQuality) {
        this.passwordQuality = passwordQuality;
    }

    public int getMinimumLetters() {
        return minimumLetters;
    }

    public void setMinimumLetters(final int minimumLetters) {
        this.minimumLetters = minimumLetters;
    }

    public int getMinimumNumbers() {
        return minimumNumbers;
    }

    public void setMinimumNumbers(final int minimumNumbers) {
        this.minimumNumbers = minimumNumbers;
    }

    public int getMinimumUpperCase() {
        return minimumUpperCase;
    }

    public void setMinimumUpperCase(final int minimumUpperCase) {
        this.minimumUpperCase = minimumUpperCase;
    }

    public int getMinimumLowerCase() {
        return minimumLowerCase;
    }

    public void setMinimumLowerCase(final int minimumLowerCase) {
        this.minimumLowerCase = minimumLowerCase;
    }

    public String getWarningText(final StringRetriever stringRetriever) {
        return getPasswordQuality().toDisplayString(stringRetriever, getPasswordMinimumLength());
    }

    public boolean hasSpecialChars() {
        return false;
    }

    public PasswordPolicyResult testPassword(final CharSequence proposed) {
        // The settings quality picks the check. Values other than -1, 0, 1, 2 and 3 pass any
        // password unchecked.
        switch (getPasswordQuality().getSettingsQuality()) {
            case -1: // fall through
            case 3:
                return checkUnspecifiedPassword(proposed);
            case 2:
                return checkNumericPassword(proposed);
            case 1:
                return checkAlphabeticPassword(proposed);
            case 0:
                return checkAlphaNumericPassword(getPasswordQuality(), proposed);
            default:
                return PasswordPolicyResult.getSuccess();
        }
    }

    private static PasswordPolicyResult checkUnspecifiedPassword(final CharSequence proposed) {
        // Empty input passes. Otherwise 4 characters are needed whatever passwordMinimumLength
        // says, so "abc" fails and "abcd" passes.
        if (StringUtils.isEmpty(proposed) || proposed.length() >= DEFAULT_MIN_PASSWORD) {
            return PasswordPolicyResult.getSuccess();
        }
        return PasswordPolicyResult.getFailure(
                SystemString.PASSWORD_REQUIRES_AT_LEAST_N_SYMBOLS,
                DEFAULT_MIN_PASSWORD);
    }

    private PasswordPolicyResult checkNumericPassword(final CharSequence proposed) {
        // Only length is checked here; the characters are not tested to be digits.
        if (isPasswordLengthSufficient(proposed)) {
            return PasswordPolicyResult.getSuccess();
        }
        return PasswordPolicyResult.getFailure(SystemString.PASSWORD_REQUIRES_AT_LEAST_N_NUMBERS, passwordMinimumLength);
    }

    private PasswordPolicyResult checkAlphabeticPassword(
            final CharSequence proposed) {
        // Rejects input made entirely of digits, such as "1234", while "12a4" passes if it is long
        // enough.
        if (!NUMERIC.matcher(proposed).matches()
                && isPasswordLengthSufficient(proposed)) {
            return PasswordPolicyResult.getSuccess();
        }

        return PasswordPolicyResult.getFailure(SystemString.PASSWORD_REQUIRES_AT_LEAST_N_CHARACTERS, passwordMinimumLength);
    }

    /**
     * The complex quality, identified by its system value, needs the COMPLEX pattern. Any other
     * quality with settings value 0 needs a letter and a digit.
     */
    private PasswordPolicyResult checkAlphaNumericPassword(final PasswordQuality quality, final CharSequence proposed) {
        // 393216 is the system quality of a complex password
        if (quality.getSystemQuality() == 393216) {
            return checkComplexPassword(proposed);
        }
        return checkActualAlphaNumericPassword(proposed);
    }

    private PasswordPolicyResult checkActualAlphaNumericPassword(final CharSequence proposed) {
        // Both the letter-and-digit mix and the length must hold; with a minimum of 6, "pass1"
        // fails on length.
        if (ALPHANUM.matcher(proposed).lookingAt() && isPasswordLengthSufficient(proposed)) {
            return PasswordPolicyResult.getSuccess();
        }

        return PasswordPolicyResult.getFailure(SystemString.PASSWORD_REQUIRES_AT_LEAST_N_ALNUM_CHARACTERS, passwordMinimumLength);
    }

    private PasswordPolicyResult checkComplexPassword(final CharSequence proposed) {
        if (COMPLEX.matcher(proposed).lookingAt() && isPasswordLengthSufficient(proposed)) {
            return PasswordPolicyResult.getSuccess();
        }

        return PasswordPolicyResult.getFailure(SystemString.PASSWORD_REQUIRES_AT_LEAST_N_CHARS_AND_BE_COMPLEX, passwordMinimumLength);
    }

    public boolean isStricterThan(final PasswordPolicy otherPasswordPolicy) {
        // True when any single field is higher than in the other policy, even if other fields are
        // lower; equal policies give false. Both qualities must be non-null. Example: length 6
        // against 8 but minimum letters 2 against 0 gives true.
        return this.passwordMinimumLength > otherPasswordPolicy.passwordMinimumLength
            || this.minimumLetters > otherPasswordPolicy.minimumLetters
            || this.minimumNumbers > otherPasswordPolicy.minimumNumbers
            || this.minimumUpperCase > otherPasswordPolicy.minimumUpperCase
            || this.minimumLowerCase > otherPasswordPolicy.minimumLowerCase
            || this.passwordQuality.getSystemQuality() > otherPasswordPolicy.passwordQuality.getSystemQuality();
    }

    @Override
    public String toString() {
        return "PasswordPolicy{" +
                "maximumFailedPasswordsForWipe=" + maximumFailedPasswordsForWipe +
                ", maximumTimeToLock=" + maximumTimeToLock +
                ", passwordMinimumLength=" + passwordMinimumLength +
                ", passwordQuality=" + passwordQuality +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PasswordPolicy that = (PasswordPolicy) o;

        // Compares every field except uniquePasswordsBeforeReuse and maximumPasswordAge, so
        // policies differing only in those are equal.
        if (maximumFailedPasswordsForWipe != that.maximumFailedPasswordsForWipe) {
            return false;
        }
        if (maximumTimeToLock != that.maximumTimeToLock) {
            return false;
        }
        if (minimumLetters != that.minimumLetters) {
            return false;
        }
        if (minimumLowerCase != that.minimumLowerCase) {
            return false;
        }
        if (minimumNumbers != that.minimumNumbers) {
            return false;
        }
        if (minimumUpperCase != that.minimumUpperCase) {
            return false;
        }
        if (passwordMinimumLength != that.passwordMinimumLength) {
            return false;
        }
        // Quality is compared by reference, not by equals.
        return getPasswordQuality() == that.getPasswordQuality();
    }

    @Override
    public int hashCode() {
        // Mixes the same fields equals compares, folding the long timeout's high and low halves
        // into an int.
        int result = maximumFailedPasswordsForWipe;
        result = 31 * result + (int) (maximumTimeToLock ^ (maximumTimeToLock >>> 32));
        result = 31 * result + passwordMinimumLength;
        result = 31 * result + minimumLetters;
        result = 31 * result + minimumNumbers;
        result = 31 * result + minimumUpperCase;
        result = 31 * result + minimumLowerCase;
        result = 31 * result + (passwordQuality != null ? passwordQuality.hashCode() : 0);
        return result;
    }

    protected boolean isPasswordLengthSufficient(final CharSequence proposed) {
        // A minimum of 0 lets the empty string pass.
        return passwordMinimumLength <= proposed.length();
    }

    public int getUniquePasswordsBeforeReuse() {
        return uniquePasswordsBeforeReuse;
    }

    public void setUniquePasswordsBeforeReuse(int reuse) {
        this.uniquePasswordsBeforeReuse = reuse;
    }

    public long getMaximumPasswordAge() {
        return maximumPasswordAge;
    }

    /**
     * Stored as given; BasePasswordPolicyStorage.read() supplies it from an int key.
     */
    public void setMaximumPasswordAge(long days) {
        this.maximumPasswordAge = days;
    }

    public static long settingsToSystemMaximumTimeToLock(final float timeInMinutes) {
        if (timeInMinutes > 0) {
            // Multiplied in double and then truncated: 1.5 minutes becomes 90000 ms, and 0.00001
            // minutes becomes 0.
            return (long) (timeInMinutes * (double) MILLISECONDS_IN_A_MINUTE);
        }

        return LOCK_NONE_TIMEOUT;
    }
}
