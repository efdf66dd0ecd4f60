/*
 * Holds an agent version as major, minor and build numbers plus optional text, and formats it as a
 * dotted string or packs it into a single int. A separate display build number is used by the text
 * forms; it equals the build number unless given, and the packed int uses the real build number.
 * The minor number holds two parts: divided by ten it gives the sub-minor, and its remainder gives
 * the revision.
 */
package net.quaritor.mobicontrol.agent;

import com.google.common.base.Optional;

public class AgentVersion {
    private static final int BYTE_MASK = 0xFF;
    private static final int WORD_MASK = 0xFFFF;
    private static final short NUMBER_OF_BITS_IN_3_BYTES = 24;
    private static final short NUMBER_OF_BITS_IN_2_BYTES = 16;
    private static final int SMALL_FORMAT_MODULUS = 1000;

    private final int buildNumber;
    /**
     * Shown in getFullVersion and toString; the four-argument constructor copies buildNumber here.
     */
    private final int displayBuildNumber;
    private final int majorVersion;
    private final int minorVersion;
    private final Optional<String> versionInfo;

    public AgentVersion(int buildNumber, int majorVersion, int minorVersion, Optional<String> versionInfo) {
        this(buildNumber, buildNumber, majorVersion, minorVersion, versionInfo);
    }

    public AgentVersion(int buildNumber, int displayBuildNumber, int majorVersion, int minorVersion, Optional<String> versionInfo) {
        this.buildNumber = buildNumber;
        this.displayBuildNumber = displayBuildNumber;
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.versionInfo = versionInfo;
    }

    public int getBuildNumber() {
        return buildNumber;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    /**
     * API to return majorVersion in small format.
     *
     * @return the major version modulo 1000
     */
    public int getMajorVersionSmallFormat() {
        // For example, major 1014 gives 14.
        return majorVersion % SMALL_FORMAT_MODULUS;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public String getFullVersion() {
        // Minor 57 gives sub-minor 5 and revision 7, so major 13 with display build 1234 prints
        // "13.5.7 Build 1234"; a minor of zero or less prints 0.0.
        int subminor = minorVersion > 0 ? minorVersion / 10 : 0;
        int revision = minorVersion > 0 ? minorVersion % 10 : 0;
        return String.format("%d.%d.%d Build %d", majorVersion, subminor, revision, displayBuildNumber);
    }

    /**
     * @return the small-format major version, the low byte of the minor version and the low
     * two bytes of the build number packed into one int
     */
    public int getAppVersion() {
        // Small-format major goes to bits 24 and up, the minor's low byte to bits 16 to 23 and the
        // build's low 16 bits to bits 0 to 15. For major 13, minor 50 and build 1234 this gives
        // 218103808 + 3276800 + 1234 = 221381842.
        return (getMajorVersionSmallFormat() << NUMBER_OF_BITS_IN_3_BYTES) | ((minorVersion & BYTE_MASK) << NUMBER_OF_BITS_IN_2_BYTES) | (buildNumber & WORD_MASK);
    }

    public String toDisplayString() {
        // With no version info the result ends in a single trailing space.
        return String.format("%s %s", getFullVersion(), versionInfo.or(""));
    }

    @Override
    public String toString() {
        // Labels the display build number as buildNumber.
        return "AgentVersion{"
                + "buildNumber="
                + displayBuildNumber
                + ", majorVersion="
                + majorVersion
                + ", minorVersion="
                + minorVersion
                + '}';
    }


}
