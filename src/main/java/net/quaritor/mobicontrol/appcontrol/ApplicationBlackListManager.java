/*
 * Apply or remove a whole blacklist, or block one newly added package; only the last declares a
 * checked exception.
 */
package net.quaritor.mobicontrol.appcontrol;

/**
 * Enforces a container's hard application blacklist.
 */
public interface ApplicationBlackListManager {
    void applyBlacklist(ApplicationList applicationList);

    void removeBlacklist(ApplicationList applicationList);

    void blockNewlyAddedBlacklistedApplication(String packageName) throws ApplicationBlacklistManagerException;
}
