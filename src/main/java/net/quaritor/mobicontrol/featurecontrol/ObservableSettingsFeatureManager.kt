package net.quaritor.mobicontrol.featurecontrol

import net.quaritor.mobicontrol.featurecontrol.certified.ObservableSettingsRestrictionKey
import net.quaritor.mobicontrol.featurecontrol.certified.SettingsFeatureObserver

interface ObservableSettingsFeatureManager {

    val enabledValue: String

    val disabledValue: String

    /**
     * Tests against this manager's own enabledValue; the two-argument form checks any other value.
     */
    fun isEnabled(key: ObservableSettingsRestrictionKey): Boolean {
        return isEnabled(key, enabledValue)
    }

    fun isEnabled(key: ObservableSettingsRestrictionKey, enabledValue: String): Boolean

    /**
     * enable and disable only route through setValue, so implementers handle writes in that one
     * method.
     */
    fun enable(key: ObservableSettingsRestrictionKey) {
        setValue(key, enabledValue)
    }

    fun disable(key: ObservableSettingsRestrictionKey) {
        setValue(key, disabledValue)
    }

    fun setValue(key: ObservableSettingsRestrictionKey, value: String)

    /**
     * Register a observer for the particular Settings.Global content.
     *
     * @param settingsFeatureObserver the settings value observer.
     * @param key the settings content which needs to be observed.
     */
    fun registerContentObserver(settingsFeatureObserver: SettingsFeatureObserver, key: ObservableSettingsRestrictionKey)

    /**
     * UnRegister the observer for the particular Settings.Global content.
     */
    fun unregisterContentObserver(settingsFeatureObserver: SettingsFeatureObserver)
}
