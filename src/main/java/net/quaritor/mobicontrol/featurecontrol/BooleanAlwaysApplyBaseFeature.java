package net.quaritor.mobicontrol.featurecontrol;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract base feature class where current feature state is always true. Allows apply to be called on each poll cycle
 * since it should not check existing state.
 */
public abstract class BooleanAlwaysApplyBaseFeature extends EnumeratedBaseFeature<Boolean> {
    private static final Logger LOGGER = LoggerFactory.getLogger(BooleanAlwaysApplyBaseFeature.class);

    private final SettingsStorage settingsStorage;
    private final StorageKey featureKey;
    private final Boolean defaultValue;

    protected BooleanAlwaysApplyBaseFeature(SettingsStorage settingsStorage, StorageKey key, boolean defaultValue) {
        super(key, defaultValue);
        this.settingsStorage = settingsStorage;
        this.featureKey = key;
        // shouldFeatureBeEnabled falls back to this field when no value is stored under the key.
        this.defaultValue = defaultValue;
    }

    @Override
    public void apply() throws DeviceFeatureException {
        // The current state is not compared, so the stored or default value is pushed to the
        // device on every call.
        final Boolean enable = shouldFeatureBeEnabled();
        setFeatureState(enable);
        LOGGER.debug("- current state={}", enable);
    }

    /**
     * Default implementation always return TRUE because we want the {@link #apply()} method to get applied every time. All features in this class always use the
     * desired (and target) state to decide on whether setFeatureState() should get called or not.
     * <p>
     * Override to change this behaviour.
     */
    @Override
    public Boolean currentFeatureState() throws DeviceFeatureException {
        return Boolean.TRUE;
    }

    @Override
    protected void changeFeatureState(final Boolean enabled) throws DeviceFeatureException {
        // Both apply and this path end in setFeatureState, so subclasses implement only that
        // method.
        setFeatureState(enabled);
    }

    @Override
    protected Boolean desiredFeatureState() {
        return shouldFeatureBeEnabled();
    }

    protected boolean shouldFeatureBeEnabled() {
        // An unset key falls back to the default passed to the constructor.
        return settingsStorage.getValue(featureKey).getBoolean().or(defaultValue);
    }

    /**
     * Default implementation to rollback this feature.
     * <p>
     * {@inheritDoc}
     */
    @Override
    public boolean isRollbackNeeded() throws DeviceFeatureException {
        // Always true, so any caller that checks before a rollback or wipe always goes ahead.
        return true;
    }

    /**
     * Default implementation to wipe this feature.
     * <p>
     * {@inheritDoc}
     */
    @Override
    public boolean isWipeNeeded() throws DeviceFeatureException {
        return true;
    }

    /**
     * Sets the device feature state; implemented by inheriting classes.
     */
    protected abstract void setFeatureState(boolean enabled) throws DeviceFeatureException;
}
