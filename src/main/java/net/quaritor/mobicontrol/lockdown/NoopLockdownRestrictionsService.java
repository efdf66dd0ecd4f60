/*
 * A LockdownRestrictionsService whose start, stop and refresh operations throw
 * IllegalStateException, while the whitelist query returns an empty collection instead of
 * throwing.
 */
package net.quaritor.mobicontrol.lockdown;

import java.util.Collection;
import java.util.Collections;

import net.quaritor.mobicontrol.lockdown.exceptions.LockDownException;

public class NoopLockdownRestrictionsService implements LockdownRestrictionsService {
    private static final String NOT_IMPLEMENTED = "not implemented";

    @Override
    public void startRestrictions(LockdownProfile profile) throws LockDownException {
        throw new IllegalStateException(NOT_IMPLEMENTED);
    }

    @Override
    public void stopRestrictions(LockdownProfile profile) {
        throw new IllegalStateException(NOT_IMPLEMENTED);
    }

    @Override
    public void refreshRestrictions(LockdownProfile profile) {
        throw new IllegalStateException(NOT_IMPLEMENTED);
    }

    /**
     * Collections.emptyList is immutable, so callers cannot add packages to it.
     */
    @Override
    public Collection<String> getWhitelistedPackages() {
        return Collections.emptyList();
    }
}
