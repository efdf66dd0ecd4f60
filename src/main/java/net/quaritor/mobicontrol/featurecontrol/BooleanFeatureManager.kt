package net.quaritor.mobicontrol.featurecontrol

/**
 * Simple on/off feature.
 */
interface BooleanFeatureManager {

    /**
     * Turns the feature on.
     */
    @Throws(DeviceFeatureException::class)
    fun allow()

    /**
     * Turns the feature off.
     */
    @Throws(DeviceFeatureException::class)
    fun disallow()

    /**
     * Checks the current state of feature.
     *
     * @return `true` if feature is on, `false` otherwise.
     */
    @get:Throws(DeviceFeatureException::class)
    val isAllowed: Boolean
}
