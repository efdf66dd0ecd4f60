package net.quaritor.mobicontrol.apn;

/**
 * A parent interface to represent an observer to monitor changes of APN settings.
 */
public interface PreferApnSettingsChangeObserver {

    /**
     * Register the APN settings change observer.
     */
    void registerApnChangeObserver();

    /**
     * Unregister the APN settings change observer
     */
    void unregisterApnChangeObserver();

}
