/*
 * Restrictions service with no lockdown support: starting, stopping or refreshing restrictions
 * throws IllegalStateException with one shared message, and the whitelist query returns an empty
 * immutable list.
 */
package net.quaritor.mobicontrol.lockdown;

import java.util.Collection;
import java.util.Collections;

import net.quaritor.mobicontrol.lockdown.exceptions.LockDownException;

public class NullLockdownRestrictionsService implements LockdownRestrictionsService {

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

    @Override
    public Collection<String> getWhitelistedPackages() {
        return Collections.emptyList();
    }
}
