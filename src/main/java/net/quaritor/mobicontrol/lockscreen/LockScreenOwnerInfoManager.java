package net.quaritor.mobicontrol.lockscreen;

/**
 * Access point for setting the lockscreen owner info message on supported devices
 */
public interface LockScreenOwnerInfoManager {

    /**
     * Sets the info message that will appear on a locked screen.
     */
    void setOwnerInfoMessage(String message);

}
