/*
 * Declares a switch for turning the lock screen on or off and reading its current state.
 */
package net.quaritor.mobicontrol.lockdown;

public interface LockScreenManager {

    void setLockScreenEnabled(boolean value);

    boolean isLockScreenEnabled();
}
