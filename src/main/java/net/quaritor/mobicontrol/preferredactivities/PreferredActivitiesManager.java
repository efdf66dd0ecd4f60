package net.quaritor.mobicontrol.preferredactivities;

import net.quaritor.mobicontrol.appcontrol.ManagerGenericException;

/**
 * Manages Android Preferred Activities.
 */
public interface PreferredActivitiesManager {
    /**
     * Clears the persistent list of preferred activities for the given package
     *
     * @param packageName the package name
     * @throws ManagerGenericException on failure to clear the persistent preferred activities
     */
    void clearPersistentPreferredActivities(String packageName) throws ManagerGenericException;
}
