/*
 * Applies the stored DisableSideKeySettings flag through a SideKeySettingsFeatureManager, where
 * true means the side key settings are disallowed.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.sidekeysetting

import com.google.inject.Inject

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature
import net.quaritor.mobicontrol.settings.SettingsStorage

class AfwSamsungDisableSideKeySettingsFeature @Inject constructor(
        private val manager: SideKeySettingsFeatureManager,
        settingsStorage: SettingsStorage) : BooleanBaseFeature(settingsStorage, createKey(DISABLE_SIDE_KEY_SETTING)) {

    override fun setFeatureState(expectedState: Boolean) {
        if (expectedState) {
            manager.disallow()
        } else {
            manager.allow()
        }
    }

    /**
     * This is inverted because the manager reports whether the settings are allowed, while the
     * flag means disabled: isAllowed false reads back as true.
     */
    override fun currentFeatureState(): Boolean = !manager.isAllowed

    companion object {
        private const val DISABLE_SIDE_KEY_SETTING = "DisableSideKeySettings"
    }
}
