/*
 * Every member except isLockdownEnabled throws IllegalStateException with the message "not
 * implemented", so isLockdownEnabled is the only call that returns normally. Code holding this
 * processor can call it to learn that lockdown is off, but any apply, wipe, rollback, reporting or
 * refresh request fails at once instead of doing nothing.
 */
package net.quaritor.mobicontrol.lockdown;

import net.quaritor.mobicontrol.util.KeyValueString;

/**
 * Lockdown processor without lockdown support; lockdown is never enabled and other operations are not implemented.
 */
public class NullLockdownProcessor implements LockdownProcessor {

    @Override
    public void disableLockdown() {
        throw new IllegalStateException("not implemented");
    }

    @Override
    public void enableLockdown() {
        throw new IllegalStateException("not implemented");
    }

    @Override
    public void startLockdown() {
        throw new IllegalStateException("not implemented");
    }

    /**
     * Throws before reading kioskInfo, so nothing is added to the report.
     */
    @Override
    public void rollbackWithReporting(KeyValueString kioskInfo) {
        throw new IllegalStateException("not implemented");

    }

    /**
     * Unlike isLockdownEnabled, this query throws instead of answering false, so asking this
     * processor whether a policy exists fails.
     */
    @Override
    public boolean hasLockdownPolicy() {
        throw new IllegalStateException("not implemented");
    }

    @Override
    public void refreshRestrictions(LockdownProfile profile) {
        throw new IllegalStateException("not implemented");
    }

    @Override
    public void apply() {
        throw new IllegalStateException("not implemented");
    }

    @Override
    public void wipe() {
        throw new IllegalStateException("not implemented");
    }

    @Override
    public void rollback() {
        throw new IllegalStateException("not implemented");
    }

    @Override
    public void applyWithReporting() {
        throw new IllegalStateException("not implemented");
    }

    @Override
    public void applyWithReporting(KeyValueString reportParams) {
        throw new IllegalStateException("not implemented");
    }

    @Override
    public void wipeWithReporting() {
        throw new IllegalStateException("not implemented");
    }

    @Override
    public void wipeWithReporting(KeyValueString reportParams) {
        throw new IllegalStateException("not implemented");
    }

    @Override
    public void sendPendingInstallationStatus() {
        throw new IllegalStateException("not implemented");
    }

    /**
     * Always false, so any caller that checks this first never reaches the throwing members.
     */
    @Override
    public boolean isLockdownEnabled() {
        return false;
    }

}
