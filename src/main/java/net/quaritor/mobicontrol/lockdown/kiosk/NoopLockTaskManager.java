/*
 * Lock-task manager that does nothing: it ignores the given package list and reports that no task
 * is ever locked.
 */
package net.quaritor.mobicontrol.lockdown.kiosk;

import java.util.Collection;

import net.quaritor.mobicontrol.lockdown.exceptions.LockDownException;

/**
 * No operation implementation of {@link LockTaskManager}.
 */
public class NoopLockTaskManager implements LockTaskManager {

    @Override
    public boolean isTaskLocked() {
        // Constant result, so callers always behave as if lock-task mode is off.
        return false;
    }

    @Override
    public void setLockTaskPackages(Collection<String> packageNames) throws LockDownException {

    }
}
