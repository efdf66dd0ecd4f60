package net.quaritor.mobicontrol.util;

/**
 * Provides common methods for receiving MC install information.
 */
public interface ApplicationInfoAccessor {
    /**
     * The package name also decides the debug label in the agent version text.
     */
    int getUid();

    String getPackageName();

    String getDataDir();

    String getAgentInstalledLocation();

    int getAgentTargetSdkVersion();
}
