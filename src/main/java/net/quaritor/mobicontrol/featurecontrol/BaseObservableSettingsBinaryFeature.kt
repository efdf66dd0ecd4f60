/*
 * Keeps a boolean feature in step with an observable settings key. Turning the feature on writes
 * the key's disabled value and starts watching the key; turning it off writes the enabled value
 * and stops watching. The requested state is held only in memory. The observer callback checks
 * that state together with the key's current value to decide whether to write the disabled value
 * again and show the restriction toast.
 */
package net.quaritor.mobicontrol.featurecontrol

import com.google.inject.Inject

import net.quaritor.mobicontrol.featurecontrol.certified.ObservableSettingsRestrictionKey
import net.quaritor.mobicontrol.featurecontrol.certified.SettingsFeatureObserver
import net.quaritor.mobicontrol.settings.SettingsStorage

/**
 * Abstract base class for feature policies backed by Android settings value entry.
 */
@Suppress("ClassThatLooksLikeCache")
abstract class BaseObservableSettingsBinaryFeature @Inject constructor(
    private val observableSettingsFeatureManager: ObservableSettingsFeatureManager,
    private val key: ObservableSettingsRestrictionKey,
    private val toaster: FeatureToaster,
    settingsStorage: SettingsStorage, featureKey: String
) : BooleanBaseFeature(settingsStorage, BooleanBaseFeature.createKey(featureKey)) {

    /**
     * Last requested state. It starts false for each instance and is what currentFeatureState
     * reports, rather than the stored setting.
     */
    private var featureState: Boolean = false
    /**
     * Guards unregisterObserver so the manager is asked to unregister only after a registration
     * has happened.
     */
    private var hasRegisteredObserver: Boolean = false

    private val settingsFeatureObserver = SettingsFeatureObserver({
        // re-applies the restriction when the setting is turned off while the feature is active
        if (!it && currentFeatureState() == true && isPreferenceEnabled) {
            observableSettingsFeatureManager.disable(key)
            toaster.showRestrictionMessage(toastMessage)
        }
    })

    private val isPreferenceEnabled: Boolean
        get() = observableSettingsFeatureManager.isEnabled(key)

    override fun currentFeatureState(): Boolean? {
        return featureState
    }

    override fun setFeatureState(expectedState: Boolean) {
        // Stored first so the observer callback, which reads currentFeatureState, sees the
        // requested state.
        featureState = expectedState
        when {
            expectedState -> {
                observableSettingsFeatureManager.disable(key)
                registerObserver()
            }
            !expectedState -> {
                observableSettingsFeatureManager.enable(key)
                unregisterObserver()
            }
        }
    }

    private fun registerObserver() {
        observableSettingsFeatureManager.registerContentObserver(settingsFeatureObserver, key)
        hasRegisteredObserver = true
    }

    private fun unregisterObserver() {
        if (hasRegisteredObserver) {
            observableSettingsFeatureManager.unregisterContentObserver(settingsFeatureObserver)
            hasRegisteredObserver = false
        }
    }


}
