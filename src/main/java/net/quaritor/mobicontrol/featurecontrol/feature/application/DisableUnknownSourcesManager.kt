package net.quaritor.mobicontrol.featurecontrol.feature.application

/**
 * Implementations apply the unknown-sources setting. The feature class uses
 * isUnknownSourcesEnabled as its current state.
 */
interface DisableUnknownSourcesManager {

    /**
     * Enables/disables unknown sources based on passed value.
     * @param enabled - pass true to enable unknown sources. pass false to disable unknown sources.
     */
    fun enableUnknownSources(enabled: Boolean)

    /**
     * Whether unknown sources feature is enabled or not.
     */
    val isUnknownSourcesEnabled: Boolean
}
