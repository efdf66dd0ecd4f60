/*
 * Exposes build-time values: version code and name, plus released and upcoming JsCustomApi levels
 * and version strings.
 */
package net.quaritor.mobicontrol.util;

/**
 * A wrapper for build config constants.
 */
public interface BuildConfigConstants {

    int getReleasedJsCustomApiLevel();

    String getReleasedJsCustomApiVersion();

    int getVersionCode();

    String getVersionName();

    int getUpcomingJsCustomApiLevel();

    String getUpcomingJsCustomApiVersion();

}
