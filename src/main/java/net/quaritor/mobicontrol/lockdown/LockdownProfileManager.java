/*
 * Holds the lockdown profile currently in effect, read and replaced through a getter and setter
 * pair.
 */
package net.quaritor.mobicontrol.lockdown;

public interface LockdownProfileManager {

    LockdownProfile getCurrentProfile();

    void setCurrentProfile(LockdownProfile lockdownProfile);
}
