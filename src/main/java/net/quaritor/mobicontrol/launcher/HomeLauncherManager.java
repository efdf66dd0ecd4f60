package net.quaritor.mobicontrol.launcher;

/**
 * The device's home screen: the default home kept aside while the agent's kiosk is home, and put back after.
 */
public interface HomeLauncherManager {
    void saveCurrentDefaultHome();

    void restoreSavedDefaultHome();

    boolean isDefaultHomeSaved();

    void setKioskToDefaultHome();

    boolean isDefaultHomePackageNameMatchingMobicontrol();

    void startDefaultHomeActivityWithPendingIntent();
}
