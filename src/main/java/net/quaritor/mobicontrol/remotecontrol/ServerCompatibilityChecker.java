/*
 * Decides whether a server version is too old for RC. Any version below 13.20 is forbidden, and so
 * is any version ServerVersionParser cannot split into parts.
 */
package net.quaritor.mobicontrol.remotecontrol;

import com.google.common.base.Optional;
import com.google.common.base.Strings;

import net.quaritor.mobicontrol.common.ServerVersionParser;

public final class ServerCompatibilityChecker {

    private static final int DS_VERSION_MAJOR_REQUIRED = 13;
    private static final int DS_VERSION_MINOR_REQUIRED = 20;

    /**
     * Holds only static methods, so no instances are created.
     */
    private ServerCompatibilityChecker() {}

    public static boolean isForbiddenServerForRC(String serverVersion) {
        // Null and empty versions are both parsed as "", so they always get the same outcome; when
        // no parts come back, the result is forbidden.
        Optional<Integer[]> parts = Strings.isNullOrEmpty(serverVersion) ? ServerVersionParser.getServerVersionParts("") : ServerVersionParser.getServerVersionParts(serverVersion);
        return parts.isPresent() ? isForbiddenVersion(parts.get()) : true;
    }

    private static boolean isForbiddenVersion(Integer[] versionParts) {
        // Example: parts [13, 19] are forbidden because 19 < 20, [13, 20] and [14, 0] are allowed,
        // and [12, 99] is forbidden; the minor part is read only when the major equals 13.
        if (versionParts[0] > DS_VERSION_MAJOR_REQUIRED) {
            return false;
        } else if (versionParts[0] == DS_VERSION_MAJOR_REQUIRED) {
            return versionParts[1] < DS_VERSION_MINOR_REQUIRED;
        } else {
            return true;
        }
    }
}
