/*
 * Decides whether a server version string is newer than a previous one. Both strings go to
 * ServerVersionParser, and the resulting integer parts are compared major first, then minor, then
 * patch. Each later part is checked only when all earlier ones are equal. Empty input, an
 * unparsable string or a null part compared at that level gives false.
 */
package net.quaritor.mobicontrol.common;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.util.StringUtils;

public final class ServerUpgradeChecker {

    private static final int MAJOR_VERSION_INDEX = 0;
    private static final int MINOR_VERSION_INDEX = 1;
    private static final int PATCH_VERSION_INDEX = 2;

    private ServerUpgradeChecker() {
    }

    public static boolean isServerUpgraded(final String oldVersion, final String currentVersion) {
        // Either version empty means no upgrade is reported.
        if (StringUtils.isEmpty(oldVersion) || StringUtils.isEmpty(currentVersion)) return false;

        final Optional<Integer[]> oldVersionParts = ServerVersionParser.getServerVersionParts(oldVersion);
        final Optional<Integer[]> newVersionParts = ServerVersionParser.getServerVersionParts(currentVersion);

        return oldVersionParts.isPresent() && newVersionParts.isPresent() && isUpgraded(oldVersionParts.get(), newVersionParts.get());
    }

    private static boolean isUpgraded(Integer[] oldVersionParts, Integer[] newVersionParts) {
        // The major parts are unboxed here, so a null major throws NullPointerException. The
        // arrays must have at least three entries for the deeper checks. Example: old [3,9,9] and
        // new [4,0,0] return true at this step.
        if (newVersionParts[MAJOR_VERSION_INDEX] > oldVersionParts[MAJOR_VERSION_INDEX]) {
            return true;
        } else if (newVersionParts[MAJOR_VERSION_INDEX].equals(oldVersionParts[MAJOR_VERSION_INDEX])) {
            return isMinorOrPatchVersionUpgraded(oldVersionParts, newVersionParts);
        } else {
            return false;
        }
    }

    private static boolean isMinorOrPatchVersionUpgraded(Integer[] oldVersionParts, Integer[] newVersionParts) {
        // A missing minor on either side stops the comparison with false.
        if (newVersionParts[MINOR_VERSION_INDEX] == null || oldVersionParts[MINOR_VERSION_INDEX] == null) return false;
        if (newVersionParts[MINOR_VERSION_INDEX] > oldVersionParts[MINOR_VERSION_INDEX]) {
            return true;
        } else if (newVersionParts[MINOR_VERSION_INDEX].equals(oldVersionParts[MINOR_VERSION_INDEX])) {
            return isPatchVersionUpgraded(oldVersionParts, newVersionParts);
        } else {
            return false;
        }
    }

    private static boolean isPatchVersionUpgraded(Integer[] oldVersionParts, Integer[] newVersionParts) {
        // Example: old [3,2,1] and new [3,2,4] reach this step with equal major and minor, and 4 >
        // 1 gives true. Equal patches, or a null on either side, give false.
        return (newVersionParts[PATCH_VERSION_INDEX] != null && oldVersionParts[PATCH_VERSION_INDEX] != null &&
                newVersionParts[PATCH_VERSION_INDEX] > oldVersionParts[PATCH_VERSION_INDEX]);
    }
}
