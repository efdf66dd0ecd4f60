/*
 * A LockdownProcessor that answers only isLockdownEnabled, always with false, so callers can query
 * state without failing. The other operations throw IllegalStateException, and the overloads
 * taking a KeyValueString delegate to their no-argument versions and throw the same way.
 */
package net.quaritor.mobicontrol.lockdown;

import net.quaritor.mobicontrol.util.KeyValueString;

public class NoopLockdownProcessor implements LockdownProcessor {
    private static final String NOT_IMPLEMENTED = "not implemented";

    @Override
    public void disableLockdown() {
        throw new IllegalStateException(NOT_IMPLEMENTED);
    }

    @Override
    public void enableLockdown() {
        throw new IllegalStateException(NOT_IMPLEMENTED);
    }

    @Override
    public void startLockdown() {
        throw new IllegalStateException(NOT_IMPLEMENTED);
    }

    @Override
    public void rollbackWithReporting(KeyValueString keyValueString) {
        throw new IllegalStateException(NOT_IMPLEMENTED);
    }

    @Override
    public boolean hasLockdownPolicy() {
        throw new IllegalStateException(NOT_IMPLEMENTED);
    }

    @Override
    public void refreshRestrictions(LockdownProfile profile) {
        throw new IllegalStateException(NOT_IMPLEMENTED);
    }

    @Override
    public void apply() {
        throw new IllegalStateException(NOT_IMPLEMENTED);
    }

    @Override
    public void wipe() {
        throw new IllegalStateException(NOT_IMPLEMENTED);
    }

    @Override
    public void rollback() {
        throw new IllegalStateException(NOT_IMPLEMENTED);
    }

    @Override
    public void applyWithReporting() {
        throw new IllegalStateException(NOT_IMPLEMENTED);
    }

    /**
     * The argument is ignored, and the delegated call throws.
     */
    @Override
    public void applyWithReporting(KeyValueString keyValueString) {
        applyWithReporting();
    }

    @Override
    public void wipeWithReporting() {
        throw new IllegalStateException(NOT_IMPLEMENTED);
    }

    /**
     * The argument is ignored, and the delegated call throws.
     */
    @Override
    public void wipeWithReporting(KeyValueString keyValueString) {
        wipeWithReporting();
    }

    @Override
    public void sendPendingInstallationStatus() {
        throw new IllegalStateException(NOT_IMPLEMENTED);
    }

    @Override
    public boolean isLockdownEnabled() {
        return false;
    }
}
