/*
 * Reads the agent's own identity from its Context: the package name and fields of its
 * ApplicationInfo.
 */
package net.quaritor.mobicontrol.util;

import android.content.Context;

import com.google.inject.Inject;

/**
 * The agent's own application info from Android.
 */
public class AndroidApplicationInfoAccessor implements ApplicationInfoAccessor {
    private final Context context;

    @Inject
    public AndroidApplicationInfoAccessor(final Context context) {
        this.context = context;
    }

    @Override
    public int getUid() {
        // The Linux user id Android assigned to the agent's package.
        return context.getApplicationInfo().uid;
    }

    @Override
    public String getPackageName() {
        return context.getPackageName();
    }

    @Override
    public String getDataDir() {
        // The app's private data folder.
        return context.getApplicationInfo().dataDir;
    }

    @Override
    public String getAgentInstalledLocation() {
        // Path of the installed APK the agent runs from.
        return context.getApplicationInfo().sourceDir;
    }

    @Override
    public int getAgentTargetSdkVersion() {
        // Target SDK level declared in the manifest, which decides which platform behaviour
        // changes apply to the agent.
        return context.getApplicationInfo().targetSdkVersion;
    }
}
