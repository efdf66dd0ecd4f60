package net.quaritor.mobicontrol.preferredactivities;

import net.quaritor.mobicontrol.appcontrol.ManagerGenericException;

/**
 * Manages default browser setting.
 */
public interface DefaultBrowserSettingManager {
    /**
     * Set default package name.
     *
     * @param packageName package name
     * @throws ManagerGenericException exception
     */
    void setDefaultBrowser(String packageName) throws ManagerGenericException;

    /**
     * Clear default package name.
     *
     * @throws ManagerGenericException exception
     */
    void clearDefaultBrowser() throws ManagerGenericException;
}
