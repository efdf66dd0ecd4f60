/*
 * Restriction lifecycle for a lockdown profile: starting may fail with LockDownException, while
 * stopping and refreshing declare no checked exception, and the whitelisted package names can be
 * queried.
 */
package net.quaritor.mobicontrol.lockdown;

import java.util.Collection;

import net.quaritor.mobicontrol.lockdown.exceptions.LockDownException;

public interface LockdownRestrictionsService {

    void startRestrictions(LockdownProfile profile) throws LockDownException;

    void stopRestrictions(LockdownProfile profile);

    void refreshRestrictions(LockdownProfile profile);

    Collection<String> getWhitelistedPackages();
}
