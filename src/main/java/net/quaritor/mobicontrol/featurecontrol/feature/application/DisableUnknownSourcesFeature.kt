package net.quaritor.mobicontrol.featurecontrol.feature.application

import com.google.inject.Inject

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature
import net.quaritor.mobicontrol.settings.SettingsStorage

/**
 * The flag stored under the DisableUnknownSources key is passed to the manager inverted (true turns
 * unknown sources off), and the current state is read back from the manager the same way.
 */
class DisableUnknownSourcesFeature @Inject constructor(
        var disableUnknownSourcesManager: DisableUnknownSourcesManager,
        settingsStorage: SettingsStorage) : BooleanBaseFeature(
        settingsStorage,
        createKey("DisableUnknownSources")
) {

    override fun setFeatureState(expectedState: Boolean) {
        disableUnknownSourcesManager.enableUnknownSources(!expectedState)
    }

    override fun currentFeatureState(): Boolean {
        return !disableUnknownSourcesManager.isUnknownSourcesEnabled
    }
}
