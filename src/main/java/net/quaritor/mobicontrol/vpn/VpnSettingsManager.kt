package net.quaritor.mobicontrol.vpn

import net.quaritor.mobicontrol.processor.FeatureProcessorException

/**
 * Creates and removes the VPN profiles of one kind on the device, per container.
 */
interface VpnSettingsManager {
    fun isAvailable(containerId: Int): Boolean

    @Throws(FeatureProcessorException::class)
    fun setProfile(containerId: Int, profile: VpnProfile): Boolean

    fun deleteProfile(containerId: Int, profileName: String)

    fun getManagedProfiles(containerId: Int): Collection<String>
}
