package net.quaritor.mobicontrol.featurecontrol.certified;

/**
 * Receives the new boolean value of a watched setting on each change.
 */
public interface SettingsFeatureObserver {

    void onChange(boolean newValue);
}
