package net.quaritor.mobicontrol.featurecontrol.feature.playstore

interface DisablePlaystoreAccessFeatureManager {

    /**
     * Disallow users from accessing Play Store.
     */
    fun disablePlaystoreAccess()

    /**
     * Allow users to access Play Store.
     */
    fun allowPlaystoreAccess()

    /**
     * Whether PlayStore feature is disabled or not.
     */
    val isPlaystoreAccessDisabled: Boolean
}
