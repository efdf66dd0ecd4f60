/*
 * Read-only interface over build and OS properties such as manufacturer, model, fingerprint and
 * version numbers; BaseDeviceDetailsModel reads its device fields through it.
 */
package net.quaritor.mobicontrol.util;

/**
 * Abstraction for android Build constants.
 */
public interface BuildInformation {

    String getSecurityPatchVersion();

    boolean isUnknownBuildProperty(String propertyName);

    String getManufacturerName();

    String getModel();

    String getBuildFingerprint();

    String getVersionRelease();

    String getReleaseVersion();

    int getOsMajorVersion();

    int getOsMinorVersion();

    int getOsBuild();

    int getSdkInt();

    String getIncrementalVersion();

    String getDisplay();

    String getBuildTags();

    String getUser();

    String getManufacturer();

    String getDevice();

}
