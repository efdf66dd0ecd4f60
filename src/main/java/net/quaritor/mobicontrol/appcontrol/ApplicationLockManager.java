package net.quaritor.mobicontrol.appcontrol;

/**
 * Whether the user may uninstall an application.
 */
public interface ApplicationLockManager {
    void enableApplicationUninstallation(String packageName) throws ManagerGenericException;
}
