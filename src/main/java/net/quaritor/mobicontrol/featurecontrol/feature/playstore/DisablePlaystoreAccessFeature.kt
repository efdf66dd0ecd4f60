/*
 * Ties the stored DisablePlaystoreAccess flag to the manager: true blocks Play Store access, false
 * allows it, and the live state is read back from the manager without inversion.
 */
package net.quaritor.mobicontrol.featurecontrol.feature.playstore

import com.google.inject.Inject

import net.quaritor.mobicontrol.featurecontrol.BooleanBaseFeature
import net.quaritor.mobicontrol.settings.SettingsStorage

private const val DISABLE_PLAYSTORE_ACCESS = "DisablePlaystoreAccess"

class DisablePlaystoreAccessFeature @Inject constructor(
        var disablePlaystoreAccessFeatureManager: DisablePlaystoreAccessFeatureManager,
        settingsStorage: SettingsStorage) : BooleanBaseFeature(settingsStorage, createKey(DISABLE_PLAYSTORE_ACCESS)) {

    /**
     * The manager methods take no argument, so true maps to disablePlaystoreAccess and false maps
     * to allowPlaystoreAccess.
     */
    public override fun setFeatureState(expectedState: Boolean) {
        if (expectedState) {
            disablePlaystoreAccessFeatureManager.disablePlaystoreAccess()
        } else {
            disablePlaystoreAccessFeatureManager.allowPlaystoreAccess()
        }
    }

    override fun currentFeatureState(): Boolean {
        return disablePlaystoreAccessFeatureManager.isPlaystoreAccessDisabled
    }
}
