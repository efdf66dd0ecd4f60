/*
 * Compares two version strings and reports whether the current one ranks above the new one. Null
 * input, or a current version of "Varies with device", gives false. If both strings contain a
 * digit, letters are stripped and the dot parts are compared as numbers. Otherwise the whole
 * strings are compared lexicographically.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.util.ParseUtils;

/**
 * Helper class for package upgrade verifications.
 */
public final class PackageUpgradeHelper {

    public static final String VARIES_WITH_DEVICE = "Varies with device";

    private static final String REGEX_DOT = "\\.";
    private static final String REGEX_NON_DIGIT_AND_DOT = "[^\\d\\.]+";
    private static final String REGEX_NON_DIGIT = "[^\\d]+";

    private static final String EMPTY = "";

    private PackageUpgradeHelper() {
    }

    public static boolean isAnUpgradeCase(final String currentVersion, final String newVersion) {
        // Checked first, so the later branches never see a null string.
        if(isAnExceptionCase(currentVersion, newVersion)){
            return false;
        } else if(hasDigitalVersion(currentVersion) && hasDigitalVersion(newVersion)) {
            // Example: current "2.10-beta", new "2.9" become "2.10" and "2.9", then [2,10] against
            // [2,9]; 10 > 9 gives true.
            return compareVersionsDigits(removeNonDigitAndDotCharacters(currentVersion),
                        removeNonDigitAndDotCharacters(newVersion));
        } else {
            // Reached when at least one string has no digit; String.compareTo orders by character
            // codes, so "b" against "a" gives true.
            return currentVersion.compareTo(newVersion) > 0;
        }
    }

    /**
     * Compares dot-separated numeric parts one by one; returns true if the first differing
     * part of the current version is greater, or if all shared parts are equal and the
     * current version has more parts.
     */
    private static boolean compareVersionsDigits(final String currentVersion, final String newVersion) {
        final List<Integer> currentVersions = convertToIntArray(currentVersion);
        final List<Integer> newVersions = convertToIntArray(newVersion);
        for(int index = 0; index < currentVersions.size() && index < newVersions.size(); index++ ){
            if(!currentVersions.get(index).equals(newVersions.get(index))){
                return currentVersions.get(index) > newVersions.get(index);
            }
        }
        // Example: "1.0.1" against "1.0" gives true; "1.0" against "1.0.0" gives false.
        return currentVersions.size() > newVersions.size();
    }

    static boolean isAnExceptionCase(final String currentVersion, final String newVersion) {
        return newVersion == null || currentVersion == null || currentVersion.equalsIgnoreCase(VARIES_WITH_DEVICE);
    }

    static boolean hasDigitalVersion(final String version) {
        // True if any digit appears anywhere in the string; for example, "v" gives false and
        // "build7" gives true.
        return version.replaceAll(REGEX_NON_DIGIT, EMPTY).length()>0;
    }

    static List<Integer> convertToIntArray(final String currentVersion) {
        final List<Integer> versions = new ArrayList<>();
        // Parts that ParseUtils cannot parse are skipped rather than counted, so the list can be
        // shorter than the number of dot-separated parts.
        for(String value : currentVersion.trim().split(REGEX_DOT)){
            Optional<Integer> v = ParseUtils.parseInteger(value);
            if(v.isPresent()){
                versions.add(v.get());
            }
        }
        return versions;
    }

    private static String removeNonDigitAndDotCharacters(final String version) {
        // Keeps only digits and dots; for example, "1.2 (beta3)" becomes "1.23", so digits from
        // suffixes merge into the last part.
        return version.replaceAll(REGEX_NON_DIGIT_AND_DOT, EMPTY);
    }
}
