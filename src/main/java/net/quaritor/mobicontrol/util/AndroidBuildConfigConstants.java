/*
 * Reports the agent's package version from PackageManager, along with fixed custom JavaScript API
 * constants. Both version getters query the package info again on each call. A failed lookup is
 * logged and turned into 0 or an empty string rather than an exception. The released and upcoming
 * API getters return the same level 1 and version "1.0", so code comparing them finds no
 * difference.
 */
package net.quaritor.mobicontrol.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The agent's version as its package declares it, and the level of the custom JavaScript API that this build's
 * script engine offers (no newer level is being prepared, so the upcoming one is the released one).
 */
public class AndroidBuildConfigConstants implements BuildConfigConstants {
    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidBuildConfigConstants.class);
    private static final int JS_CUSTOM_API_LEVEL = 1;
    private static final String JS_CUSTOM_API_VERSION = "1.0";

    private final Context context;

    @Inject
    public AndroidBuildConfigConstants(final Context context) {
        this.context = context;
    }

    @Override
    public int getReleasedJsCustomApiLevel() {
        return JS_CUSTOM_API_LEVEL;
    }

    @Override
    public String getReleasedJsCustomApiVersion() {
        return JS_CUSTOM_API_VERSION;
    }

    @Override
    public int getVersionCode() {
        final PackageInfo packageInfo = getPackageInfo();
        // getLongVersionCode puts versionCodeMajor in the upper 32 bits and versionCode in the
        // lower 32. The int cast keeps only the lower part, so a major of 1 with a code of 500
        // gives 500.
        return packageInfo == null ? 0 : (int) packageInfo.getLongVersionCode();
    }

    @Override
    public String getVersionName() {
        final PackageInfo packageInfo = getPackageInfo();
        // Returns an empty string both when the package is not found and when the manifest sets no
        // version name.
        return packageInfo == null || packageInfo.versionName == null ? "" : packageInfo.versionName;
    }

    @Override
    public int getUpcomingJsCustomApiLevel() {
        return JS_CUSTOM_API_LEVEL;
    }

    @Override
    public String getUpcomingJsCustomApiVersion() {
        return JS_CUSTOM_API_VERSION;
    }

    private PackageInfo getPackageInfo() {
        try {
            // Flags 0 asks only for the basic package fields, which include both version values.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            LOGGER.error("The agent's own package is not found", e);
            return null;
        }
    }
}
