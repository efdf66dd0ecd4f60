/*
 * Enforces a ternary feature by writing a setting through the observable-settings manager and then
 * watching it for changes. When the desired state is ENABLED or DISABLED, the manager's enabled or
 * disabled value is written and an observer is registered. When that observer sees a false value,
 * it reruns apply, which writes the desired state again. Each change first unregisters any
 * observer this instance registered, so at most one stays registered, and NOT_IMPOSED leaves the
 * setting unwatched and unchanged.
 */
package net.quaritor.mobicontrol.featurecontrol.certified;

import net.quaritor.mobicontrol.featurecontrol.DeviceFeatureException;
import net.quaritor.mobicontrol.featurecontrol.ObservableSettingsFeatureManager;
import net.quaritor.mobicontrol.featurecontrol.TernaryBaseFeature;
import net.quaritor.mobicontrol.featurecontrol.TernaryFeatureState;
import net.quaritor.mobicontrol.logging.ApiCallInformation;
import net.quaritor.mobicontrol.logging.ApiCallTracker;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseObservableSettingsTernaryFeature extends TernaryBaseFeature {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseObservableSettingsTernaryFeature.class);

    private final ObservableSettingsRestrictionKey key;
    private final StorageKey featureKey;
    private final ObservableSettingsFeatureManager observableSettingsFeatureManager;
    /**
     * Tracks whether settingsFeatureObserver is currently registered, so it is unregistered only
     * once and never registered twice.
     */
    private boolean hasRegisteredObserver;

    /**
     * Only a false new value triggers apply; a failure there is logged rather than propagated.
     */
    protected final SettingsFeatureObserver settingsFeatureObserver = newValue -> {
        if (!newValue) {
            try {
                apply();
            } catch (DeviceFeatureException e) {
                LOGGER.error("Failed to revert change", e);
            }
        }
    };

    protected BaseObservableSettingsTernaryFeature(SettingsStorage settingsStorage,
                                                   StorageKey featureKey,
                                                   ObservableSettingsRestrictionKey key,
                                                   ObservableSettingsFeatureManager observableSettingsFeatureManager) {
        // Passes the not-imposed default, which is then used for both wipe and rollback.
        super(settingsStorage, featureKey, DEFAULT_VALUE);

        this.key = key;
        this.featureKey = featureKey;
        this.observableSettingsFeatureManager = observableSettingsFeatureManager;
    }

    @Override
    protected void changeFeatureState(TernaryFeatureState desiredState) throws DeviceFeatureException {
        // A SecurityException is logged and reported to the caller as a DeviceFeatureException.
        try {
            setFeatureAndContentResolver(desiredState);
        } catch (SecurityException e) {
            LOGGER.warn("Failed to set state, maybe we're not device owner?", e);
            throw new DeviceFeatureException("Failed to set state", e);
        }
    }

    @Override
    protected boolean isFeatureActuallyEnabled() {
        return observableSettingsFeatureManager.isEnabled(key);
    }

    private void setFeatureAndContentResolver(TernaryFeatureState desiredState) {
        // Tags the following manager call with a label built from the feature key, for API call
        // tracking.
        ApiCallTracker.setCallingApi(new ApiCallInformation(featureKey.getKey() + "UNREGISTER_CONTENTS_OBSERVER", null));
        if (hasRegisteredObserver) {
            observableSettingsFeatureManager.unregisterContentObserver(settingsFeatureObserver);
            hasRegisteredObserver = false;
        }

        // NOT_IMPOSED and UNKNOWN stop here with the observer already removed, leaving the setting
        // as it is.
        if ((desiredState == TernaryFeatureState.ENABLED) || (desiredState == TernaryFeatureState.DISABLED)) {
            observableSettingsFeatureManager.setValue(key, desiredState == TernaryFeatureState.ENABLED
                    ? observableSettingsFeatureManager.getEnabledValue()
                    : observableSettingsFeatureManager.getDisabledValue());
            ApiCallTracker.setCallingApi(new ApiCallInformation(featureKey.getKey() + "REGISTER_CONTENTS_OBSERVER", null));
            // The observer is registered after the write, so the write itself happens while no
            // observer from this instance is listening.
            observableSettingsFeatureManager.registerContentObserver(settingsFeatureObserver, key);
            hasRegisteredObserver = true;
        }
    }
}
