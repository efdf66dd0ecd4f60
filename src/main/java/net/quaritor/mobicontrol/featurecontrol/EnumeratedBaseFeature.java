/*
 * Base for device features whose state is one value of type T: subclasses report the current
 * state, compute the desired one and perform the change, and this class decides when a change is
 * needed. apply moves the device to the desired state only when it differs from the current one.
 * Wipe and rollback force the state to the default or to the admin-mode value, and the matching
 * need checks compare the current state with those same two values.
 */
package net.quaritor.mobicontrol.featurecontrol;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import net.quaritor.mobicontrol.settings.StorageKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EnumeratedBaseFeature<T> extends BaseDeviceFeature {

    private static final Logger LOGGER = LoggerFactory.getLogger(EnumeratedBaseFeature.class);

    protected static final String DEVICE_FEATURE_SECTION = "DeviceFeature";

    private final StorageKey featureKey;

    private final T defaultValue;

    private final T adminModeValue;

    protected abstract void changeFeatureState(T desiredState) throws DeviceFeatureException;

    protected abstract T desiredFeatureState();

    public abstract T currentFeatureState() throws DeviceFeatureException;

    protected EnumeratedBaseFeature(final StorageKey featureKey, final T defaultValue) {
        this.featureKey = featureKey;
        this.defaultValue = defaultValue;
        // Without a separate admin-mode value, rollback and wipe both restore the default.
        this.adminModeValue = this.defaultValue;
    }

    protected EnumeratedBaseFeature(StorageKey featureKey, T defaultValue, T adminModeValue) {
        this.featureKey = featureKey;
        this.defaultValue = defaultValue;
        this.adminModeValue = adminModeValue;
    }

    /**
     * Keys made here use the same section name that FeatureControlStorage reads and writes.
     */
    public static StorageKey createKey(final String key) {
        return StorageKey.forSectionAndKey(DEVICE_FEATURE_SECTION, key);
    }

    @Override
    public void apply() throws DeviceFeatureException {
        LOGGER.debug("- begin for '{}' feature", featureKey);

        T currentState = currentFeatureState();
        T desiredState = desiredFeatureState();

        // Equality is checked on the current state, so currentFeatureState must not return null;
        // when the two states already match, no change call is made.
        if (!currentState.equals(desiredState)) {
            LOGGER.debug("- previous state={}, desired state={}", currentState, desiredState);

            changeFeatureState(desiredState);

            // The state is read again only for this log line, so an apply that changes something
            // queries the current state twice.
            LOGGER.debug("- new state={}", currentFeatureState());
        }
    }

    @Override
    public final Set<String> getKeys() {
        // Only the bare key name is exposed, without its section.
        return ImmutableSet.of(featureKey.getKey());
    }


    @Override
    public boolean isWipeNeeded() throws DeviceFeatureException {
        return !currentFeatureState().equals(defaultValue);
    }

    @Override
    public boolean isRollbackNeeded() throws DeviceFeatureException {
        // Rollback is needed when the state differs from the admin-mode value, which equals the
        // default when the two-argument constructor was used.
        return !currentFeatureState().equals(adminModeValue);
    }

    @Override
    protected void wipeInternal() throws DeviceFeatureException {
        LOGGER.info("wiping {} to {}", getKeys(), defaultValue);
        changeFeatureState(defaultValue);
    }

    @Override
    protected void rollbackInternal() throws DeviceFeatureException {
        LOGGER.info("rollback {} to {}", getKeys(), adminModeValue);
        changeFeatureState(adminModeValue);
    }

    protected StorageKey getFeatureKey() {
        return featureKey;
    }

    protected T getDefaultValue() {
        return defaultValue;
    }
}
