/*
 * Device-level operations used by lockdown code: starting the lockdown or main activity, enabling
 * or disabling the kiosk, and disabling or re-enabling launchers. Every method except
 * startMainActivity may throw LockDownException.
 */
package net.quaritor.mobicontrol.lockdown;

import net.quaritor.mobicontrol.lockdown.exceptions.LockDownException;

public interface LockdownManager {

    void startLockdownActivity() throws LockDownException;

    void startMainActivity();

    void enableKiosk() throws LockDownException;

    void disableKiosk() throws LockDownException;

    void disableLaunchers() throws LockDownException;

    void enableLaunchers() throws LockDownException;
}
