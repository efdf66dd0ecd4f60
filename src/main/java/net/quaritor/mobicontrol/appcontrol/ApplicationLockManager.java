package net.quaritor.mobicontrol.appcontrol;

/**
 * Whether the user may uninstall an application (the agent can block its uninstallation).
 */
public interface ApplicationLockManager {
    /**
     * @param uninstallBlocked false lets the user uninstall the application again
     */
    void enableApplicationUninstallation(String packageName, boolean uninstallBlocked);
}
