package net.quaritor.mobicontrol.util;

import java.util.regex.Pattern;

/**
 * Utility methods for device enrollment.
 */
public final class EnrollmentUtils {
    private static final int ENROLLMENT_ID_MINIMAL_LENGTH = 4;
    private static final int ENROLLMENT_ID_MAXIMAL_LENGTH = 64;

    /**
     * The '!' debug flag and spaces are not in this set, so they do not fail the check.
     */
    private static final Pattern SPECIAL_CHARS = Pattern.compile("~|`|@|#|\\$|%|\\^|&|\\*|\\(|\\)|-|\\+|\\{|\\}|\\[|\\]|:|;|\\'|\\\"|,|\\.|/|\\?|\\||\\\\");
    public static final String ENROLLMENT_DEBUG_SERVER_FLAG = "!";
    public static final String EMPTY_STRING = "";

    private EnrollmentUtils() {
    }

    /**
     * Validates enrollment id.
     *
     * @param enrollmentId enrollment id
     * @return {@code True} if enrollment id is valid and {@code false} otherwise
     */
    public static boolean isEnrollmentIdValid(final String enrollmentId) {
        // The length is measured after trimming, but the special-character check runs on the
        // untrimmed value.
        return enrollmentId != null &&
                enrollmentIdIsRequiredLength(enrollmentId.trim()) && !enrollmentIdContainsSpecialCharacters(enrollmentId);
    }

    private static boolean enrollmentIdIsRequiredLength(final String enrollmentId) {
        final int length = enrollmentId.length();
        return ((length >= ENROLLMENT_ID_MINIMAL_LENGTH) && (length <= ENROLLMENT_ID_MAXIMAL_LENGTH));
    }

    private static boolean enrollmentIdContainsSpecialCharacters(final String enrollmentId) {
        return SPECIAL_CHARS.matcher(enrollmentId).find();
    }

    /**
     * Determines if '!' character is present.
     *
     * @param enrollmentId can be default, empty or given value.
     * @return true if '!' symbol exists in enrollId, otherwise false.
     */
    public static boolean isDebugModeRequired(final String enrollmentId) {
        // Throws on null.
        return enrollmentId.contains(ENROLLMENT_DEBUG_SERVER_FLAG);
    }

    /**
     * @param enrollmentId debug enrollment id.
     * @return enrollment id without debugging flag ({@code EnrollmentUtils.ENROLLMENT_DEBUG_SERVER_FLAG}) .
     */
    public static String extractDebugEnrollmentId(final String enrollmentId) {
        // Removes every '!', not just a leading one.
        return enrollmentId.replace(ENROLLMENT_DEBUG_SERVER_FLAG, EnrollmentUtils.EMPTY_STRING);
    }

    /**
     * @param enrollId can be default, empty or given value
     * @return true if enrollId valid and obtainable or false otherwise
     */
    public static boolean isEnrollmentIdValidEx(final String enrollId) {
        // The blank check must come first, because isDebugModeRequired cannot take null.
        if (StringUtils.isBlank(enrollId)) {
            return false;
        }

        String enrollmentId = enrollId;

        if (isDebugModeRequired(enrollId)) {
            // Length is checked after stripping, so "!ABC" fails with 3 characters.
            enrollmentId = extractDebugEnrollmentId(enrollId);
        }

        return isEnrollmentIdValid(enrollmentId);
    }

    /**
     * @param deviceClass, e.g. "tablet"
     * @return true if deviceClass is valid, false otherwise
     */
    public static boolean isDeviceClassValid(final String deviceClass) {
        // Any non-blank value passes; the content is not checked.
        return StringUtils.isNotBlank(deviceClass);
    }

    /**
     * @return true if site name valid, false otherwise
     */
    public static boolean isSiteNameValid(final String siteName) {
        return StringUtils.isNotBlank(siteName);
    }
}
