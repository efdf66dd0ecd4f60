package net.quaritor.mobicontrol.lockdown.speed;

import net.quaritor.mobicontrol.lockdown.LockdownProfile;
import net.quaritor.mobicontrol.lockdown.exceptions.LockDownException;

/**
 * The title is passed separately, so it need not come from the profile itself.
 */
public interface LockdownSpeedSwitcher {
    /**
     * Switches the lockdown menu from one profile to another
     *
     * @param profile - Profile to switch to
     * @param title - Menu title as per profile
     * @throws LockDownException - An exception occurs while switching
     */
    void switchProfile(final LockdownProfile profile, final String title) throws LockDownException;
}
