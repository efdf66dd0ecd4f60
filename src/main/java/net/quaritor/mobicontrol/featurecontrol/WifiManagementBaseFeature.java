/*
 * Base for Wi-Fi management features whose desired state comes from an integer code in settings
 * storage, decoded to WifiManagementFeatureState; subclasses still supply the current state and
 * the change step.
 */
package net.quaritor.mobicontrol.featurecontrol;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

public abstract class WifiManagementBaseFeature extends EnumeratedBaseFeature<WifiManagementFeatureState> {

    /**
     * ALLOWED is the default, used when no code is stored.
     */
    public static final WifiManagementFeatureState DEFAULT_VALUE = WifiManagementFeatureState.ALLOWED;

    private final SettingsStorage settingsStorage;
    private final StorageKey featureKey;
    private final WifiManagementFeatureState defaultValue;

    protected WifiManagementBaseFeature(final SettingsStorage settingsStorage,
                                        final StorageKey featureKey,
                                        final WifiManagementFeatureState defaultValue) {
        super(featureKey, defaultValue);
        this.settingsStorage = settingsStorage;
        this.featureKey = featureKey;
        this.defaultValue = defaultValue;
    }

    @Override
    protected WifiManagementFeatureState desiredFeatureState() {
        // A missing code uses the default's code, so no entry gives ALLOWED and a stored 2 gives
        // RESTRICTED; codes that match no constant give UNKNOWN.
        return WifiManagementFeatureState.valueOf(settingsStorage.getValue(featureKey).getInteger().or(defaultValue.getCode()));
    }

}
