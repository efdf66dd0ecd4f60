package net.quaritor.mobicontrol.play;

/**
 * A facility to determine Google Play Services install status on various Android versions.
 */
public interface GooglePlayServiceInstalledChecker {
    /**
     * @return true if GMS is installed on device, false otherwise
     */
    boolean isInstalled();
}
