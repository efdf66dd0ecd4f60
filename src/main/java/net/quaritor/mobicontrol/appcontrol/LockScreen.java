package net.quaritor.mobicontrol.appcontrol;

/**
 * The state of the device's lock screen.
 */
public interface LockScreen {

    /**
     * @return true when the user can see the screen: it is not behind the keyguard.
     */
    boolean isUnlocked();
}
