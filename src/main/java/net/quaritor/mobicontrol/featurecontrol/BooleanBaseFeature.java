package net.quaritor.mobicontrol.featurecontrol;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

/**
 * Abstract version of the DeviceFeature class as a helper where the current and target feature states can be represented by true/false or
 * enabled/disabled.
 * 
 */
public abstract class BooleanBaseFeature extends EnumeratedBaseFeature<Boolean> {

    private final SettingsStorage settingsStorage;
    private final StorageKey featureKey;

    /**
     * Default constructor where the default feature state is false or disabled.
     * 
     * @param settingsStorage
     *         the settings storage
     * @param key
     *         the key for the feature
     */
    protected BooleanBaseFeature(SettingsStorage settingsStorage, StorageKey key) {
        // An unset key then reads as false, which means the feature is off.
        this(settingsStorage, key, false);
    }

    /**
     * Proper constructor with full explicit parameters. Use this when there is a different DEFAULT value.
     * 
     * @param settingsStorage
     *         the settings storage
     * @param key
     *         the key for the feature
     * @param defaultValue
     *         the value of the feature if the feature is not set
     */
    protected BooleanBaseFeature(SettingsStorage settingsStorage, StorageKey key, Boolean defaultValue) {
        super(key, defaultValue);
        this.settingsStorage = settingsStorage;
        this.featureKey = key;
    }

    /**
     * Proper constructor with full explicit parameters. Use this when there is a different DEFAULT and SECONDARY value.
     * 
     * @param settingsStorage
     *         the settings storage
     * @param key
     *         the key for the feature
     * @param defaultValue
     *         the value of the feature if the feature is not set
     * @param secondaryDefaultValue
     *         the secondary value of the feature if the feature is not set
     */
    protected BooleanBaseFeature(SettingsStorage settingsStorage, StorageKey key, Boolean defaultValue, Boolean secondaryDefaultValue) {
        super(key, defaultValue, secondaryDefaultValue);
        this.settingsStorage = settingsStorage;
        this.featureKey = key;
    }

    /**
     * A getter to be used by its subclass to display any message in the form of Toast
     * 
     * @return a string toast message
     */
    protected String getToastMessage() {
        // getKeys returns a Set, so the message shows the set's toString, with the key names in
        // brackets.
        return "Server policies restricts the use of feature: " + getKeys();
    }

    @Override
    protected Boolean desiredFeatureState() {
        // Read fresh from storage on each call, so a changed setting takes effect on the next
        // evaluation.
        return shouldFeatureBeEnabled();
    }

    @Override
    protected void changeFeatureState(final Boolean goalValue) throws DeviceFeatureException {
        // The goal value is unboxed for setFeatureState, so a null goal throws
        // NullPointerException.
        setFeatureState(goalValue);
    }

    /**
     * A getter to be used by its subclass to get access to the settings storage
     */
    protected SettingsStorage getSettingsStorage() {
        return settingsStorage;
    }

    /**
     * Tells whether the feature should be enabled or not base on the settings storage
     * 
     * @return should enable return true otherwise false.
     */
    protected boolean shouldFeatureBeEnabled() {
        // Falls back to getDefaultValue when the key holds no stored boolean.
        return settingsStorage.getValue(featureKey).getBoolean().or(getDefaultValue());
    }

    /**
     * Have the current feature state always align to the desired state, this call can be made repeatedly
     *
     * @throws DeviceFeatureException
     */
    protected void alwaysApply() throws DeviceFeatureException {
        // No current-state comparison is made, so setFeatureState runs even when the device
        // already matches the setting.
        setFeatureState(shouldFeatureBeEnabled());
    }

    /**
     * Receives the stored setting as it is; a subclass whose setting disables something must
     * invert it itself.
     */
    protected abstract void setFeatureState(boolean enable) throws DeviceFeatureException;
}
