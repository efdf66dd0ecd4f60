/*
 * Specialises the enumerated feature for three-way states and reads the desired state as an
 * integer code from settings storage. The reported current state is fixed at UNKNOWN, so
 * subclasses supply only the change step and the actual-enabled check.
 */
package net.quaritor.mobicontrol.featurecontrol;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

public abstract class TernaryBaseFeature extends EnumeratedBaseFeature<TernaryFeatureState> {

    /**
     * NOT_IMPOSED is the default, so an unset setting imposes nothing.
     */
    public static final TernaryFeatureState DEFAULT_VALUE = TernaryFeatureState.NOT_IMPOSED;

    private final SettingsStorage settingsStorage;
    private final StorageKey featureKey;
    private final TernaryFeatureState defaultValue;

    protected TernaryBaseFeature(final SettingsStorage settingsStorage, final StorageKey featureKey,
                                 final TernaryFeatureState defaultValue) {
        super(featureKey, defaultValue);
        this.settingsStorage = settingsStorage;
        this.featureKey = featureKey;
        this.defaultValue = defaultValue;
    }

    protected TernaryBaseFeature(final SettingsStorage settingsStorage, final StorageKey featureKey,
                                 final TernaryFeatureState defaultValue, final TernaryFeatureState rollbackState) {
        super(featureKey, defaultValue, rollbackState);
        this.settingsStorage = settingsStorage;
        this.featureKey = featureKey;
        this.defaultValue = defaultValue;
    }

    @Override
    public TernaryFeatureState desiredFeatureState() {
        // A missing value falls back to the default's code, and a stored code that matches no
        // state maps to UNKNOWN; for example, 7 gives UNKNOWN and 2 gives ENABLED.
        return TernaryFeatureState.valueOf(settingsStorage.getValue(featureKey).getInteger().or(defaultValue.getCode()));
    }

    protected abstract boolean isFeatureActuallyEnabled() throws DeviceFeatureException;

    @Override
    public final TernaryFeatureState currentFeatureState() {
        // Because this is always UNKNOWN, apply calls the change step whenever the desired state
        // is not UNKNOWN, and isWipeNeeded is true unless the default is UNKNOWN.
        return TernaryFeatureState.UNKNOWN;
    }
}
