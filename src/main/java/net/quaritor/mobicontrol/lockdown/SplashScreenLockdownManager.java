/*
 * Contract for locking and unlocking the screen.
 */
package net.quaritor.mobicontrol.lockdown;

public interface SplashScreenLockdownManager {

    void lockScreen();
    void unlockScreen();
}
