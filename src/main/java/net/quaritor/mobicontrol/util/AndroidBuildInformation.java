/*
 * Exposes the device's Android Build constants to the agent, passing most of them through
 * unchanged and deriving a few. The OS version getters split Build.VERSION.RELEASE with
 * OsVersionReleaseParser, asking for part 1, 2 or 3. getReleaseVersion joins those three numbers
 * with dots. getManufacturerName gives a value formatted for display, while getManufacturer
 * returns the raw string.
 */
package net.quaritor.mobicontrol.util;

import android.os.Build;

/**
 * The {@link Build} constants of the device.
 */
public class AndroidBuildInformation implements BuildInformation {
    private static final int MAJOR_PART = 1;
    private static final int MINOR_PART = 2;
    private static final int BUILD_PART = 3;

    @Override
    public String getSecurityPatchVersion() {
        return Build.VERSION.SECURITY_PATCH;
    }

    @Override
    public boolean isUnknownBuildProperty(final String propertyName) {
        // Compares the passed value itself with Build.UNKNOWN, the placeholder Android uses for
        // build fields it cannot provide. No property is looked up by the name.
        return Build.UNKNOWN.equals(propertyName);
    }

    /**
     * The manufacturer with its first letter capitalised, as shown to the user.
     */
    @Override
    public String getManufacturerName() {
        final String manufacturer = Build.MANUFACTURER;
        if (StringUtils.isEmpty(manufacturer)) {
            return "";
        }
        // Only the first character is upper-cased and the rest is kept, so samsung becomes Samsung
        // and HTC stays HTC.
        return Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1);
    }

    @Override
    public String getModel() {
        return Build.MODEL;
    }

    @Override
    public String getBuildFingerprint() {
        return Build.FINGERPRINT;
    }

    @Override
    public String getVersionRelease() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The release as major.minor.build numbers, e.g. "14.0.0".
     */
    @Override
    public String getReleaseVersion() {
        // Each part is parsed separately, so RELEASE is read three times, once per getter.
        return getOsMajorVersion() + "." + getOsMinorVersion() + "." + getOsBuild();
    }

    @Override
    public int getOsMajorVersion() {
        return OsVersionReleaseParser.getIntVersion(Build.VERSION.RELEASE, MAJOR_PART);
    }

    @Override
    public int getOsMinorVersion() {
        return OsVersionReleaseParser.getIntVersion(Build.VERSION.RELEASE, MINOR_PART);
    }

    @Override
    public int getOsBuild() {
        return OsVersionReleaseParser.getIntVersion(Build.VERSION.RELEASE, BUILD_PART);
    }

    @Override
    public int getSdkInt() {
        // API level of the running platform, the value to compare with the Build.VERSION_CODES
        // constants.
        return Build.VERSION.SDK_INT;
    }

    @Override
    public String getIncrementalVersion() {
        return Build.VERSION.INCREMENTAL;
    }

    @Override
    public String getDisplay() {
        return Build.DISPLAY;
    }

    @Override
    public String getBuildTags() {
        return Build.TAGS;
    }

    @Override
    public String getUser() {
        return Build.USER;
    }

    @Override
    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    @Override
    public String getDevice() {
        return Build.DEVICE;
    }
}
