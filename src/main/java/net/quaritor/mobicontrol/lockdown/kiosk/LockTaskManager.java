package net.quaritor.mobicontrol.lockdown.kiosk;

import java.util.Collection;

import net.quaritor.mobicontrol.lockdown.exceptions.LockDownException;

/**
 * Lock task mode manager interface.
 */
public interface LockTaskManager {

    /**
     * Sets lock-task packages.
     *
     * @param packageNames list of package names to be whitelisted in lock-task mode.
     * @throws LockDownException if any error occurs while setting lock task packages.
     */
    void setLockTaskPackages(Collection<String> packageNames) throws LockDownException;

    /**
     * Checks if there's an activity that's in lock task mode.
     *
     * @return true if activity is in lock task mode and false otherwise.
     */
    boolean isTaskLocked();

}
