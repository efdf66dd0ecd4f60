package net.quaritor.mobicontrol.apppersist;

import java.util.List;

/**
 * This interface is used to manage persist apps.
 */
public interface AppPersistenceManager {
    /**
     * Every method works on package names and reports failures as AppPersistenceException.
     */
    List<String> getPersistedApps() throws AppPersistenceException;

    void addPersistentApps(List<String> packageNames) throws AppPersistenceException;

    void removePersistentApps(List<String> packageNames) throws AppPersistenceException;
}
